/*
 * Builds RxJava's standard schedulers once, when the class is first used, and hands out the IO and
 * new-thread ones through RxJavaPlugins so installed hooks can replace them. Each scheduler lives
 * in its own holder class, which the JVM initializes only when the matching supplier's call first
 * reads it; RxJavaPlugins' init methods invoke that supplier unless an init handler is installed,
 * in which case the handler receives the supplier instead.
 */
package app.schedulers;

import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;

public final class Schedulers {
    static final Scheduler ioScheduler;
    static final Scheduler newThreadScheduler;

    static final class IoSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return IoHolder.scheduler;
        }
    }

    static final class IoHolder {
        static final Scheduler scheduler = new IoScheduler();
    }

    static final class NewThreadSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return NewThreadHolder.scheduler;
        }
    }

    static final class NewThreadHolder {
        static final Scheduler scheduler = new NewThreadScheduler();
    }

    static final class SingleSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return SingleHolder.scheduler;
        }
    }

    static final class SingleHolder {
        static final Scheduler scheduler = new SingleScheduler();
    }

    static final class ComputationSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return ComputationHolder.scheduler;
        }
    }

    static final class ComputationHolder {
        static final Scheduler scheduler = new ComputationScheduler();
    }


    static {
        // Runs once during class initialization, so the schedulers the suppliers produce exist
        // before either getter can return.
        RxJavaPlugins.initSingleScheduler(new SingleSupplier());
        RxJavaPlugins.initComputationScheduler(new ComputationSupplier());
        ioScheduler = RxJavaPlugins.initIoScheduler(new IoSupplier());
        TrampolineScheduler.instance();
        newThreadScheduler = RxJavaPlugins.initNewThreadScheduler(new NewThreadSupplier());
    }

    public static Scheduler getIoScheduler() {
        // The hook is applied on every call, so an IO scheduler handler set after this class
        // loaded still takes effect; with no handler the cached ioScheduler is returned.
        return RxJavaPlugins.onIoScheduler(ioScheduler);
    }

    public static Scheduler getNewThreadScheduler() {
        return RxJavaPlugins.onNewThreadScheduler(newThreadScheduler);
    }


}
