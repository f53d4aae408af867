/*
 * Contract for releasing a resource and for asking whether it has been released.
 */
package app.disposable;

public interface Disposable {
  void dispose();

  boolean isDisposed();
}
