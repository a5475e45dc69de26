// Stand-in for the Android data binding runtime: the binding-adapter component handed through to bindings (the app declares no adapters).
package android.databinding;

public interface DataBindingComponent {
}
