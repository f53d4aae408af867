/*
 * Gates actions on whether the profile for an organisation level is complete, as PreferenceStore
 * reports it. Every method checks isProfileComplete and runs callback when it is true. The
 * variants differ only in what happens otherwise: nothing, an orElse listener, a login alert, or
 * orElse followed by the alert. The runWhen variants do the same check inside the listener handed
 * to SafeRunner.runSafely.
 */
package app.util;

import android.content.Context;

import app.base.LoginAlert;
import app.config.OrganisationLevel;
import app.config.PreferenceStore;

public class AuthGuard {
	public static boolean isLoggedIn(Context ctx, OrganisationLevel level) {
		// Being logged in here means the stored profile is complete, not just that a session
		// exists.
		boolean isLogedIn = PreferenceStore.instance.isProfileComplete(ctx, level);
		return isLogedIn;
	}
	public static void requireLogin(Context ctx, OrganisationLevel level, OnCompleteListener callback) {
		if (PreferenceStore.instance.isProfileComplete(ctx, level)) {
			callback.onComplete();
			return;
		}

		// The callback is not run. The alert gets null for both of its last two arguments.
		LoginAlert.INSTANCE.showLoginAlert(ctx, level, null, null);
	}
	public static void requireLoginOr(Context ctx, OrganisationLevel level, OnCompleteListener callback, OnCompleteListener orElse) {
		if (PreferenceStore.instance.isProfileComplete(ctx, level)) {
			callback.onComplete();
			return;
		}

		// orElse runs synchronously before the alert is shown.
		orElse.onComplete();
		LoginAlert.INSTANCE.showLoginAlert(ctx, level, null, null);
	}
	public static void requireLoginOrElse(Context ctx, OrganisationLevel level, OnCompleteListener callback, OnCompleteListener orElse, OnCompleteListener onCancel) {
		if (PreferenceStore.instance.isProfileComplete(ctx, level)) {
			callback.onComplete();
			return;
		}

		orElse.onComplete();
		// Only this variant hands a listener to the alert, passing onCancel as its fourth
		// argument.
		LoginAlert.INSTANCE.showLoginAlert(ctx, level, null, onCancel);
	}
	/**
	 * When the profile is incomplete this does nothing: it shows no alert and calls no fallback.
	 */
	public static void ifLoggedIn(Context ctx, OrganisationLevel level, OnCompleteListener callback) {
		if (PreferenceStore.instance.isProfileComplete(ctx, level)) {
			callback.onComplete();
			return;
		}
	}
	public static void ifLoggedInElse(Context ctx, OrganisationLevel level, OnCompleteListener callback, OnCompleteListener orElse) {
		if (PreferenceStore.instance.isProfileComplete(ctx, level)) {
			callback.onComplete();
			return;
		}
		orElse.onComplete();
	}
	public static void runWhenLoggedIn(final Context ctx, final OrganisationLevel level, final OnCompleteListener callback) {
		// The login check happens inside the listener given to SafeRunner.runSafely, not before
		// the call.
		SafeRunner.runSafely(new OnCompleteListener() {
			@Override
			public void onComplete() {
				AuthGuard.ifLoggedIn(ctx, level, callback);
			}
		});
	}
	public static void runWhenLoggedInElse(final Context ctx, final OrganisationLevel level, final OnCompleteListener callback, final OnCompleteListener orElse) {
		SafeRunner.runSafely(new OnCompleteListener() {
			@Override
			public void onComplete() {
				AuthGuard.ifLoggedInElse(ctx, level, callback, orElse);
			}
		});
	}
}
