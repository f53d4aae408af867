/*
 * Turns an Android location permission result into a WebView geolocation answer for one origin,
 * and on refusal adds a delayed error toast asking the user to allow the permission.
 */
package app.web;

import android.os.Handler;
import android.os.Looper;
import android.webkit.GeolocationPermissions;

import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

import app.util.SafeRunner;
import app.util.ToastUtils;

import kotlin.jvm.internal.Intrinsics;

public final class LocationPermissionListener extends BasePermissionListener {
  final GeolocationPermissions.Callback callback;
  final String origin;
  final GeolocationChromeClient client;

  LocationPermissionListener(GeolocationPermissions.Callback callback, String origin, GeolocationChromeClient client) {
    super();
    this.callback = callback;
    this.origin = origin;
    this.client = client;
  }

  private static final void postPermissionHint(GeolocationChromeClient geolocationChromeClient) {
    Intrinsics.checkNotNullParameter(geolocationChromeClient, "this$0");
    SafeRunner.runSafely(() -> {
      showPermissionToast(geolocationChromeClient);
    });
  }

  private static final void showPermissionToast(GeolocationChromeClient geolocationChromeClient) {
    Intrinsics.checkNotNullParameter(geolocationChromeClient, "this$0");
    ToastUtils.showErrorToast(geolocationChromeClient.getActivity(), "Please allow location permission for best experience");
  }

  @Override
  public void onPermissionDenied(PermissionDeniedResponse response) {
    // On denial the WebView callback is told that geolocation is refused. A hint toast is also
    // posted to the main thread after one second.
    this.callback.invoke(this.origin, false, false);
    // Posting to the main looper keeps the toast on the UI thread, whatever thread Dexter calls
    // back on; the delay is 1000 ms.
    new Handler(Looper.getMainLooper()).postDelayed(() -> {
      postPermissionHint(client);
    }, 1000L);
  }

  @Override
  public void onPermissionGranted(PermissionGrantedResponse response) {
    // The third argument, retain, is false, so the grant is not remembered and this origin's next
    // request prompts again.
    this.callback.invoke(this.origin, true, false);
  }
}
