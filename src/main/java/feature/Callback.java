package feature;

/** The result callback under the name that part of the code uses (app.feature.Callback, which the services take). */
public abstract class Callback<T> extends app.feature.Callback<T> {
}
