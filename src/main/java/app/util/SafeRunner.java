package app.util;

import io.sentry.Sentry;
import io.sentry.SentryEvent;

public class SafeRunner {
    public static void runSafely(OnCompleteListener listener) {
        try {
            listener.onComplete();
        } catch (Exception exception) {
            Sentry.captureEvent(new SentryEvent(exception));
        }
    }

    /** runSafely under the name the challenge screens call it by. */
    public static void run(OnCompleteListener listener) {
        runSafely(listener);
    }
}
