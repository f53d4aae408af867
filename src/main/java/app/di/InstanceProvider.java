/*
 * Wraps an existing value as a provider whose get returns that same value on every call.
 */
package app.di;

/** A provider which returns an existing instance. */
public final class InstanceProvider<T> implements ProviderAlias<T> {
  private static final InstanceProvider<?> NULL =
      new InstanceProvider<>(null);

  public static <T> ProviderAlias<T> of(T instance) {
    // A null instance throws NullPointerException here, so providers built by of never return
    // null.
    return new InstanceProvider<>(Preconditions.checkNotNullMessage(instance, "instance cannot be null"));
  }

  private final T instance;

  private InstanceProvider(T instance) {
    this.instance = instance;
  }

  @Override
  public T get() {
    return instance;
  }
}
