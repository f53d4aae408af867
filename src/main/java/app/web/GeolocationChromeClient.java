/*
 * When a page asks for geolocation, requests fine location permission from the user through Dexter
 * and lets LocationPermissionListener answer the WebView's callback.
 */
package app.web;

import android.app.Activity;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

import com.karumi.dexter.Dexter;

import kotlin.jvm.internal.Intrinsics;

public final class GeolocationChromeClient extends WebChromeClient {
  private final Activity activity;

  public GeolocationChromeClient(Activity activity) {
    super();
    Intrinsics.checkNotNullParameter(activity, "activity");
    this.activity = activity;
  }

  public final Activity getActivity() {
    return this.activity;
  }

  @Override
  public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
    Intrinsics.checkNotNullParameter(origin, "origin");
    Intrinsics.checkNotNullParameter(callback, "callback");
    // The WebView callback is answered later, from the listener, once Dexter reports the user's
    // choice.
    Dexter.withActivity(this.activity).withPermission("android.permission.ACCESS_FINE_LOCATION").withListener(new LocationPermissionListener(callback, origin, this)).check();
  }
}
