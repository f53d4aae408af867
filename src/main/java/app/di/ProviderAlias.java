package app.di;

import javax.inject.Provider;

/** Marker interface for a provider. */
public interface ProviderAlias<T> extends Provider<T> {}
