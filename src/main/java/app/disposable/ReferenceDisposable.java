/*
 * Holds one non-null value in an atomic reference and passes it to onRelease once on dispose; a
 * null reference marks the disposed state.
 */
package app.disposable;

import java.util.concurrent.atomic.AtomicReference;

abstract class ReferenceDisposable<T> extends AtomicReference<T> implements Disposable {
  private static final long serialVersionUID = 6537757548749041217L;

  ReferenceDisposable(T value) {
    super(io.reactivex.internal.functions.ObjectHelper.requireNonNull(value, "value is null"));
  }

  protected abstract void onRelease(T value);

  @Override
  public final void dispose() {
    T andSet;
    // The plain get() skips the swap once disposed; getAndSet(null) lets just one concurrent
    // caller receive the value.
    if (get() != null && (andSet = getAndSet(null)) != null) {
      onRelease(andSet);
    }
  }

  @Override
  public final boolean isDisposed() {
    return get() == null;
  }
}
