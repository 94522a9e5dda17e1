package androidx.databinding;

/**
 * The app's binder mapper, which DataBindingUtil creates by this name: the app module's layouts,
 * then those of the libraries it depends on. The data binding compiler normally generates it
 * (package-private); here it is public because the locations sheet names it.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    public DataBinderMapperImpl() {
        addMapper(new io.torderex.DataBinderMapperImpl());
    }
}
