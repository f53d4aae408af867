/*
 * Memoizes the first result of a wrapped provider using double-checked locking over volatile
 * fields. A private sentinel marks the empty state, so even a null result is cached, and the
 * factory reference is dropped once used.
 */
package app.di;

import javax.inject.Provider;

/** The provider which memoizes the value returned by another provider. */
public final class ScopedProvider<T> implements Provider<T> {
  private volatile Provider<T> factory;

  private volatile Object instance = UNSET;
  private static final Object UNSET = new Object();

  private ScopedProvider(Provider<T> factory) {
    this.factory = factory;
  }

  /** Returns a scoped view of the provider. */
  public static <P extends Provider<T>, T> Provider<T> scoped(P provider) {
    Preconditions.checkNotNull(provider);
    // A provider that is already scoped is returned as it is, so wrapping twice adds no second
    // cache layer.
    if (provider instanceof ScopedProvider) {
      return provider;
    }
    return new ScopedProvider<T>(provider);
  }

  @SuppressWarnings("unchecked") // cast only happens when result comes from the factory
  @Override
  public T get() {
    Object result = instance;
    if (result == UNSET) {
      synchronized (this) {
        result = instance;
        if (result == UNSET) {
          Object newInstance = factory.get();
          // If factory.get calls back into get on this thread, the reentrant lock lets that inner
          // call store a value first; checkReentrant then keeps it or throws when the outer result
          // is a different object.
          instance = result = checkReentrant(instance, newInstance);
          factory = null;
        }
      }
    }
    return (T) result;
  }

  public static Object checkReentrant(Object instance, Object newInstance) {
    if (instance != UNSET && instance != newInstance) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning different results: "
              + instance
              + " & "
              + newInstance
              + ". "
              + "This is likely due to a circular dependency.");
    }
    return newInstance;
  }
}
