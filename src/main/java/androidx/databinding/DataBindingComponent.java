package androidx.databinding;

/**
 * The app's binding component, which the data binding runtime names. The data binding compiler
 * normally generates it with a getter per binding adapter class that needs an instance; the app's
 * bindings use none, so it is empty.
 */
public interface DataBindingComponent {
}
