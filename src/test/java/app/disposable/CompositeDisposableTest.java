package app.disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

/** app.disposable: the container, the runnable disposable and the empty one. */
public class CompositeDisposableTest {

    @Test
    public void disposeDisposesEveryItemOnceAndLaterItemsAtOnce() {
        final AtomicInteger runs = new AtomicInteger();
        Runnable count = new Runnable() {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        };
        CompositeDisposable composite = new CompositeDisposable();
        Disposable first = Disposables.fromRunnable(count);
        assertTrue(composite.c(first));
        assertTrue(composite.c(Disposables.fromRunnable(count)));

        composite.dispose();
        composite.dispose();
        assertEquals(2, runs.get());
        assertTrue(composite.isDisposed());
        assertTrue(first.isDisposed());

        Disposable late = Disposables.fromRunnable(count);
        assertFalse(composite.c(late));
        assertEquals(3, runs.get());
        assertTrue(late.isDisposed());
    }

    @Test
    public void removeDisposesButDeleteDoesNot() {
        CompositeDisposable composite = new CompositeDisposable();
        Disposable removed = Disposables.fromRunnable(new Runnable() {
            @Override
            public void run() {
            }
        });
        Disposable deleted = Disposables.fromRunnable(new Runnable() {
            @Override
            public void run() {
            }
        });
        composite.c(removed);
        composite.c(deleted);

        assertTrue(composite.a(removed));
        assertTrue(removed.isDisposed());
        assertTrue(composite.b(deleted));
        assertFalse(deleted.isDisposed());
        assertFalse(composite.b(deleted));
    }

    @Test
    public void emptyIsAlwaysDisposed() {
        assertTrue(Disposables.empty().isDisposed());
    }
}
