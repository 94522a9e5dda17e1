package androidx.databinding;

/** The binding component the data binding runtime names; the app's bindings need no adapter instances. */
public interface DataBindingComponent {
}
