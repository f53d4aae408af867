package app.disposable;

/** The shared disposable that is already disposed and does nothing. */
enum EmptyDisposable implements Disposable {
  INSTANCE;

  @Override
  public void dispose() {
  }

  @Override
  public boolean isDisposed() {
    return true;
  }
}
