/*
 * Exposes one constant tag string for RSVP notifications. It can be reached statically through
 * getRsvpNotificationTag or through the shared companion instance, whose getTag delegates to that
 * same static method, so both paths return the same value.
 */
package app.sessions;

import app.ui.base.RetryLoadingFragment;

/**
	Holds the tag used for RSVP notifications.
 */
public final class RsvpNotificationBase extends RetryLoadingFragment {
	public static final class NotificationCompanion {
		private NotificationCompanion() {
			super();
		}

		public final String getTag() {
			return getRsvpNotificationTag();
		}
    }

	private static final String rsvpNotificationTag="AIDA_RSVP_NOTIFICATION";
	public static final NotificationCompanion companion=new NotificationCompanion();

	public static final String getRsvpNotificationTag() {
		return rsvpNotificationTag;
	}

    @Override
    protected void loadData(boolean forceRefresh) {
        throw new AbstractMethodError();
    }

    @Override
    protected void bindViews() {
        throw new AbstractMethodError();
    }

    @Override
    protected int contentLayoutId() {
        throw new AbstractMethodError();
    }
}
