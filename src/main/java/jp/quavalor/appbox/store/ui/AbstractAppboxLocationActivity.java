/*
 * Shared base for activities that need the device's current location through the fused location
 * provider, asking for location permission when needed. The provider client is built in onCreate,
 * and requestLocation either queries it at once or stores the callback and shows the permission
 * dialog. onRequestPermissionsResult then replays the stored callback once access is granted, so a
 * caller's single request survives the permission prompt.
 */
package jp.quavalor.appbox.store.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.OnTokenCanceledListener;
import com.google.android.gms.tasks.TaskExecutors;

import app.dispatch2.MultiCallback;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.ui.AppboxBaseActivity;

public abstract class AbstractAppboxLocationActivity extends AppboxBaseActivity {

  /**
   * Matched in onRequestPermissionsResult so that results of other permission requests made by
   * subclasses are ignored here.
   */
  public static final int REQUEST_CODE_REQUEST_LOCATION_PERMISSION = 1000;

  /**
   * Assigned in onCreate, so requestLocation must not be called before onCreate has run.
   */
  private FusedLocationProviderClient locationClient;
  /**
   * Holds at most one pending callback while the permission dialog is open; a second prompting
   * request replaces the first.
   */
  private AppboxAsyncCallback<Location> locationCallback;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Built from the application context rather than the activity, so the client does not hold
    // this activity.
    locationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
  }

  /**
   * The lint warning is suppressed because hasLocationPermission is checked at runtime before
   * getCurrentLocation is called.
   */
  @SuppressLint("MissingPermission")
  public void requestLocation(AppboxAsyncCallback<Location> callback, boolean requestPermission) {
    if (hasLocationPermission()) {
      // Asks for one fresh high-accuracy fix with a token that never cancels; the success listener
      // runs on the main thread.
      locationClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, new LocationCancellationToken())
          .addOnSuccessListener(TaskExecutors.MAIN_THREAD, new MultiCallback(20, callback));
    } else if (requestPermission) {
      // Stored before the dialog opens so onRequestPermissionsResult can finish this request.
      locationCallback = callback;
      ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_CODE_REQUEST_LOCATION_PERMISSION);
    }
  }

  public boolean hasLocationPermission() {
    // Either grant is enough, e.g. coarse granted and fine denied still returns true.
    return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (REQUEST_CODE_REQUEST_LOCATION_PERMISSION == requestCode) {
      // Either fine or coarse permission is enough to continue. An empty array leaves the stored
      // callback in place.
      if (grantResults.length > 0 && hasLocationPermission()) {
        if (locationCallback != null) {
          // Passes false so this retry can never open another permission dialog.
          requestLocation(locationCallback,false);
          // Cleared after the retry so the same callback is not replayed by a later permission
          // result.
          locationCallback = null;
        }
      }
    }
  }

  /**
   * Token that never reports cancellation and ignores listeners, so the location request always
   * runs until it completes.
   */
  public static class LocationCancellationToken extends CancellationToken {
    /**
     * Private, yet still reachable from the enclosing class, so only
     * AbstractAppboxLocationActivity creates these tokens.
     */
    private LocationCancellationToken() {
    }

    @Override
    public boolean isCancellationRequested() {
      return false;
    }
    @Override
    public CancellationToken onCanceledRequested(OnTokenCanceledListener listener) {
      // The listener is not kept, because this token is never cancelled.
      return this;
    }
  }

}
