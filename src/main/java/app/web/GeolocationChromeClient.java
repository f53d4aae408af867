package app.web;

import android.app.Activity;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

import com.karumi.dexter.Dexter;

import app.collections.j_2;

/**
 * Answers a page's geolocation prompt by requesting Android's fine location permission through
 * Dexter.
 */
public final class GeolocationChromeClient extends WebChromeClient {
  private final Activity activity;

  public GeolocationChromeClient(Activity activity) {
    super();
    j_2.e(activity, "activity");
    this.activity = activity;
  }

  public final Activity getActivity() {
    return this.activity;
  }

  @Override
  public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
    j_2.e(origin, "origin");
    j_2.e(callback, "callback");
    // The WebView callback is handed on to the listener and is only invoked there, once the
    // permission is granted.
    Dexter.withActivity(this.activity).withPermission("android.permission.ACCESS_FINE_LOCATION").withListener(new LocationPermissionListener(callback, origin, this)).check();
  }
}
