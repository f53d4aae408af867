/*
 * Carries a named event on top of PageNavigation, tagging it with Type.capture and passing the
 * event as the parent's second argument. Its Builder stores the event name, checks it when set and
 * again at build time, then hands it with the parent builder's collected fields to the
 * package-private constructor.
 */
package analytics;

import java.util.Date;
import java.util.Map;

public class CapturePayload extends PageNavigation {
    CapturePayload(String distinctId, Date timestamp, Map<String, Object> properties,
                   String anonymousId, String event) {
        super(Type.capture, event, distinctId, timestamp, properties, anonymousId);
    }

    public String getEvent() {
        return getString("event");
    }

    @Override
    public String toString() {
        return "CapturePayload{" +
                "event=\"" + getEvent() + "\"" +
                "}";
    }

    public static class Builder extends PageNavigation.Builder<CapturePayload, CapturePayload.Builder> {
        private String event;

        public Builder setEvent(String event) {
            this.event = checks.Checks.requireValue(event, "event");
            return this;
        }

        @Override
        protected CapturePayload build(String distinctId, Date timestamp, Map<String, Object> properties,
                                    String anonymousId) {
            // Repeats the check from setEvent so a builder on which setEvent was never called is
            // also caught.
            checks.Checks.requireValue(event, "event");
            return new CapturePayload(distinctId, timestamp, properties, anonymousId, event);
        }

        @Override
        Builder self() {
            return this;
        }
    }
}
