// The minified build's name for androidx.lifecycle.MutableLiveData (served): each member hands on to the real one.
package androidx.lifecycle;

public class s_2<T> extends MutableLiveData<T> {
    public T e() {
        return getValue();
    }

    public void n(T value) {
        setValue(value);
    }

    public void l(T value) {
        postValue(value);
    }
}
