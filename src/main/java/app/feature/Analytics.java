/*
 * Wraps an event tracker for identifying the user, resetting the tracker and recording page events
 * tagged with the organisation id. Each call runs its tracker work inside SafeRunner.runSafely
 * through an OnCompleteListener.
 */
package app.feature;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.util.OnCompleteListener;
import app.util.SafeRunner;

import io.aida.plato.models.User2;

import java.util.Map;

import tracking.EventProperties;
import tracking.EventTracker;

public final class Analytics
{
  private final Context context;
  private final OrganisationLevel level;

  public Analytics(Context context, OrganisationLevel level)
  {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(level, "level");
    this.context = context;
    this.level = level;
  }

  protected final Context getContext() {
    return this.context;
  }

  protected final OrganisationLevel getLevel() {
    return this.level;
  }

  public final void identifyUser(final User2 user) {
    Intrinsics.checkNotNullParameter(user, "user");
    SafeRunner.runSafely(new OnCompleteListener()
    {
      public final void onComplete()
      {
        EventTracker tracker = EventTracker.getInstance(Analytics.this.getContext());
        String identifier = user.getEmail();
        // The profile identifier falls back to the user id when there is no email. The "email"
        // property below uses the same fallback, so a user without an email gets the id in both
        // places.
        if (identifier == null) {
          identifier = user.getId();
        }
        EventProperties properties = new EventProperties();
        String email = user.getEmail();
        if (email == null) {
          email = user.getId();
        }
        tracker.setProfile(identifier, properties.add("email", email));
      }
    });
  }

  public final void reset() {
    SafeRunner.runSafely(new OnCompleteListener()
    {
      public final void onComplete()
      {
        EventTracker.getInstance(Analytics.this.getContext()).reset();
      }
    });
  }

  /** An event without parameters. */
  public final void trackEvent(final String page, final String event) {
    // An empty map means the event carries only the "oid" property.
    trackEvent(page, event, new java.util.HashMap<String, String>());
  }

  public final void trackEvent(final String page, final String event, final Map<String, String> params) {
    Intrinsics.checkNotNullParameter(page, "page");
    Intrinsics.checkNotNullParameter(event, "event");
    SafeRunner.runSafely(new OnCompleteListener()
    {
      public final void onComplete()
      {
        EventProperties properties = new EventProperties();
        // "oid" is added before the caller's entries. A null params map is accepted and sends only
        // "oid".
        properties.put("oid", Analytics.this.getLevel().getOrganisationId());
        Map<String, String> map = params;
        if (map != null)
        {
          for (Map.Entry<String, String> entry : map.entrySet()) {
            properties.put(entry.getKey(), entry.getValue());
          }
        }
        // The event name joins a fixed prefix, the page and the event. For example, page "home"
        // and event "open" give "n-ndroid-home-open".
        EventTracker.getInstance(Analytics.this.getContext()).recordEvent("n-ndroid-" + page + "-" + event, properties);
      }
    });
  }
}
