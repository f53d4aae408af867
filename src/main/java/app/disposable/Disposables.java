package app.disposable;

public final class Disposables {
  public static Disposable empty() {
    // Returns the single shared EmptyDisposable instance, not a new object per call.
    return EmptyDisposable.INSTANCE;
  }

  public static Disposable fromRunnable(Runnable runnable) {
    io.reactivex.internal.functions.ObjectHelper.requireNonNull(runnable, "run is null");
    return new RunnableDisposable(runnable);
  }
}
