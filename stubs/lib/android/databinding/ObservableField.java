// Stand-in for the Android data binding runtime: a value that tells its observers when it is set to another one.
package android.databinding;

public class ObservableField<T> extends BaseObservable {
    private T value;

    public T get() {
        return value;
    }

    public void set(T value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
