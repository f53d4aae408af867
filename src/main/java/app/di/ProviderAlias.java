package app.di;

import app.inject.Provider;

/** Marker interface for a provider. */
public interface ProviderAlias<T> extends Provider<T> {}
