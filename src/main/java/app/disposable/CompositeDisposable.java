package app.disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * The volatile flag is checked first and checked again under the lock, so nothing is ever stored
 * after disposal.
 */
public final class CompositeDisposable implements Disposable, bn.b_2 {
  hn.b_2<Disposable> disposables;
  volatile boolean disposed;

  // Takes the item out of this container and disposes it.
  @Override
  public boolean a(Disposable disposable) {
    if (b(disposable)) {
      disposable.dispose();
      return true;
    }
    return false;
  }

  // Takes the item out of this container without disposing it.
  @Override
  public boolean b(Disposable disposable) {
    cn.b_2.c(disposable, "Disposable item is null");
    if (disposed) {
      return false;
    }
    synchronized (this) {
      if (disposed) {
        return false;
      }
      hn.b_2<Disposable> set = this.disposables;
      if (set != null && set.e(disposable)) {
        return true;
      }
      return false;
    }
  }

  // Adds the item; once this container is disposed, the item is disposed right away instead.
  @Override
  public boolean c(Disposable disposable) {
    cn.b_2.c(disposable, "d is null");
    if (!disposed) {
      synchronized (this) {
        if (!disposed) {
          hn.b_2<Disposable> set = this.disposables;
          if (set == null) {
            set = new hn.b_2<>();
            this.disposables = set;
          }
          set.a(disposable);
          return true;
        }
      }
    }
    disposable.dispose();
    return false;
  }

  /**
   * Every item is disposed even when some throw. A single error is rethrown alone; several are
   * gathered into one zm.a_2.
   */
  void disposeAll(hn.b_2<Disposable> set) {
    if (set == null) {
      return;
    }
    Object list = null;
    for (Object obj : set.b()) {
      if (obj instanceof Disposable) {
        try {
          ((Disposable)obj).dispose();
        } catch (Throwable th) {
          zm.b_2.b(th);
          if (list == null) {
            list = new ArrayList();
          }
          ((List)list).add(th);
        }
      }
    }
    if (list != null) {
      if (((List)list).size() == 1) {
        throw hn.a_2.a((Throwable)((List)list).get(0));
      }
      throw new zm.a_2((Iterable<? extends Throwable>)list);
    }
  }

  @Override
  public void dispose() {
    if (disposed) {
      return;
    }
    hn.b_2<Disposable> set;
    synchronized (this) {
      if (disposed) {
        return;
      }
      // The set is detached under the lock but disposed outside it, so item disposal never runs
      // while this monitor is held.
      disposed = true;
      set = this.disposables;
      this.disposables = null;
    }
    disposeAll(set);
  }

  @Override
  public boolean isDisposed() {
    return disposed;
  }
}
