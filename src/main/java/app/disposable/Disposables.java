package app.disposable;

public final class Disposables {
  public static Disposable empty() {
    // Returns the single shared bn.d_2 instance, not a new object per call.
    return bn.d_2.INSTANCE;
  }

  public static Disposable fromRunnable(Runnable runnable) {
    cn.b_2.c(runnable, "run is null");
    return new RunnableDisposable(runnable);
  }
}
