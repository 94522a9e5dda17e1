/*
 * Merges in the app's generated mapper so DataBindingUtil resolves the app's layouts through this
 * one.
 */
package androidx.databinding;

/** The app's binder mapper, which DataBindingUtil creates by this name; public, as the locations sheet names it. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    public DataBinderMapperImpl() {
        addMapper(new io.torderex.DataBinderMapperImpl());
    }
}
