package stores;

/** The result callback under the name that part of the code uses. */
public abstract class Callback<T> extends app.feature.ResultCallback<T> {
}
