package app.disposable;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.OpenHashSet;

/**
 * The volatile flag is checked first and checked again under the lock, so nothing is ever stored
 * after disposal.
 */
public final class CompositeDisposable implements Disposable {
  OpenHashSet<Disposable> disposables;
  volatile boolean disposed;

  // Takes the item out of this container and disposes it.
  public boolean remove(Disposable disposable) {
    if (delete(disposable)) {
      disposable.dispose();
      return true;
    }
    return false;
  }

  // Takes the item out of this container without disposing it.
  public boolean delete(Disposable disposable) {
    ObjectHelper.requireNonNull(disposable, "Disposable item is null");
    if (disposed) {
      return false;
    }
    synchronized (this) {
      if (disposed) {
        return false;
      }
      OpenHashSet<Disposable> set = this.disposables;
      if (set != null && set.remove(disposable)) {
        return true;
      }
      return false;
    }
  }

  // Adds the item; once this container is disposed, the item is disposed right away instead.
  public boolean add(Disposable disposable) {
    ObjectHelper.requireNonNull(disposable, "d is null");
    if (!disposed) {
      synchronized (this) {
        if (!disposed) {
          OpenHashSet<Disposable> set = this.disposables;
          if (set == null) {
            set = new OpenHashSet<>();
            this.disposables = set;
          }
          set.add(disposable);
          return true;
        }
      }
    }
    disposable.dispose();
    return false;
  }

  /**
   * Every item is disposed even when some throw. A single error is rethrown alone; several are
   * gathered into one CompositeException.
   */
  void disposeAll(OpenHashSet<Disposable> set) {
    if (set == null) {
      return;
    }
    Object list = null;
    for (Object obj : set.keys()) {
      if (obj instanceof Disposable) {
        try {
          ((Disposable)obj).dispose();
        } catch (Throwable th) {
          Exceptions.throwIfFatal(th);
          if (list == null) {
            list = new ArrayList();
          }
          ((List)list).add(th);
        }
      }
    }
    if (list != null) {
      if (((List)list).size() == 1) {
        throw ExceptionHelper.wrapOrThrow((Throwable)((List)list).get(0));
      }
      throw new CompositeException((Iterable<? extends Throwable>)list);
    }
  }

  @Override
  public void dispose() {
    if (disposed) {
      return;
    }
    OpenHashSet<Disposable> set;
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
