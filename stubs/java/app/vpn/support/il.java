package app.vpn.support;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.List;

/** Thin stand-in: androidx.databinding.DataBinderMapper; a() collectDependencies, b getDataBinder, c getLayoutId. */
public abstract class il extends DataBinderMapper {
    public abstract List<DataBinderMapper> a();

    public abstract ViewDataBinding b(View view, int layoutId);

    public abstract int c(String tag);

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        return a();
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return b(view, layoutId);
    }

    @Override
    public final int getLayoutId(String tag) {
        return c(tag);
    }
}
