package app.vpn.support;

import androidx.databinding.DataBinderMapperImpl;

/** Thin stand-in: DataBindingUtil's binder mapper (its private sMapper) under a shrunk name. */
public final class DataBinderHolder {
    public static final DataBinderMapperImpl mapper = new DataBinderMapperImpl();

    private DataBinderHolder() {
    }
}
