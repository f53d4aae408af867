package services;

/** The result callback (app.feature.Callback) under the name that part of the code uses. */
public abstract class Callback<T> extends app.feature.Callback<T> {
}
