package app.schedulers;

import gn.b_2;
import gn.c_2;
import gn.d_2;
import gn.j_2;
import gn.k_2;

import in.a_2;

import java.util.concurrent.Callable;

import vm.h_2;

public final class Schedulers {
    static final h_2 mainScheduler;
    static final h_2 ioScheduler;

    static final class MainSupplier implements Callable<h_2> {
        @Override
        public h_2 call() throws Exception {
            return MainHolder.scheduler;
        }
    }

    /**
     * Each scheduler sits in its own holder class, so the JVM builds it once, on the holder's
     * first use.
     */
    static final class MainHolder {
        static final h_2 scheduler = new c_2();
    }

    static final class IoSupplier implements Callable<h_2> {
        @Override
        public h_2 call() throws Exception {
            return IoHolder.scheduler;
        }
    }

    static final class IoHolder {
        static final h_2 scheduler = new d_2();
    }

    static final class InitSupplier implements Callable<h_2> {
        @Override
        public h_2 call() throws Exception {
            return InitHolder.scheduler;
        }
    }

    static final class InitHolder {
        static final h_2 scheduler = new j_2();
    }

    static final class ComputationSupplier implements Callable<h_2> {
        @Override
        public h_2 call() throws Exception {
            return ComputationHolder.scheduler;
        }
    }

    static final class ComputationHolder {
        static final h_2 scheduler = new b_2();
    }


    static {
        // Runs once, when Schedulers is first loaded. The getters only wrap the stored schedulers
        // and never rebuild them.
        a_2.h(new InitSupplier());
        a_2.e(new ComputationSupplier());
        mainScheduler = a_2.f(new MainSupplier());
        k_2.d();
        ioScheduler = a_2.g(new IoSupplier());
    }

    public static h_2 getMainScheduler() {
        return a_2.m(mainScheduler);
    }

    public static h_2 getIoScheduler() {
        return a_2.n(ioScheduler);
    }


}
