/*
 * Static null checks: checkSet throws IllegalStateException naming the given class, while the
 * checkNotNull methods throw NullPointerException or return their argument for chaining.
 */
package app.di;

import java.util.Objects;

public final class Preconditions {
  public static <T> void checkSet(T instance, Class<T> moduleClass) {
    if (instance == null) {
      throw new IllegalStateException(moduleClass.getCanonicalName() + " must be set");
    }
  }

  public static <T> T checkNotNull(T instance) {
    Objects.requireNonNull(instance);
    return instance;
  }

  public static <T> T checkNotNullMessage(T instance, String messageTemplate) {
    Objects.requireNonNull(instance, messageTemplate);
    return instance;
  }
}
