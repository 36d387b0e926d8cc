/*
 * Obtains one device location per request and reports it through LocationCallback. requestLocation
 * first asks the fused provider for its cached last location. If that fix passes isFreshLocation,
 * it is posted to a new handler thread. Otherwise startLocationUpdates subscribes to high-accuracy
 * updates and arms a timeout on a handler thread. A fresh update or the timeout ends the
 * subscription through stopLocationUpdates and calls onLocationFound or onLocationTimeout.
 * Stopping the handler thread and dropping the wake lock are left to the public quitLooper and
 * releaseWakeLock methods.
 */
package jp.quavalor.appbox.marketing.sdk.device;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

public final class LocationFetcher {
    /**
     * Class object used as the monitor for the static wake lock, so every instance synchronizes on
     * the same object.
     */
    private static final Object lock = LocationFetcher.class;

    /**
     * Shared by all instances and created lazily on the first acquireWakeLock call.
     */
    private static PowerManager.WakeLock wakeLock;

    private Context context;
    private FusedLocationProviderClient client;
    private LocationCallback callback;
    private com.google.android.gms.location.LocationCallback locationCallback;
    private Handler handler;
    private Runnable timeoutRunnable;

    /**
     * Fixes older than this are rejected. A value of zero or less makes isFreshLocation reject
     * every fix, so each request falls through to live updates.
     */
    private int maxLocationAgeMillis = 120000;

    /**
     * Delay before the timeout runnable ends a running update subscription; it also sets how long
     * the wake lock is held.
     */
    private int fixTimeoutMillis = 15000;
    private int intervalMillis = 5000;
    private int fastestIntervalMillis = 3000;
    /**
     * Counts stale update results and is reset to zero at the start of each subscription.
     */
    private int retryCount = 0;

    private boolean enabled = true;

    public static LocationFetcher create(Context context, LocationCallback callback) {
        return new LocationFetcher(context, LocationServices.getFusedLocationProviderClient(context), callback);
    }

    public void acquireWakeLock() {
        synchronized(lock) {
            if (wakeLock == null) {
                PowerManager powerManager = (PowerManager)this.context.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(1, "PLocationRequest");
                wakeLock.setReferenceCounted(false);
            }
        }

        // Holds for the fix timeout plus 30000 ms, which is 45000 ms with the defaults, so the
        // lock lapses on its own if it is never released. The lock is not reference counted, so
        // one release undoes any number of acquires.
        wakeLock.acquire((long)(this.fixTimeoutMillis + 30000));
    }

    public void setMaxLocationAgeMillis(int ageMillis) {
        this.maxLocationAgeMillis = ageMillis;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns true only when an asynchronous lookup was started. The location itself arrives later
     * through the callback.
     */
    public boolean requestLocation() {
        if (this.context == null) {
            return false;
        } else if (!this.enabled) {
            return false;
        } else {
            this.requestLastLocation();
            return true;
        }
    }

    private void requestLastLocation() {
        this.client.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    Location location = task.getResult();
                    if (LocationFetcher.this.isFreshLocation(location)) {
                        // The completion listener posts onLocationFound to a new handler thread,
                        // so in this path the callback also runs on a background looper, as it
                        // does for live updates.
                        HandlerThread thread = new HandlerThread("appbox");
                        thread.start();
                        handler = new Handler(thread.getLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLocationFound(LocationFetcher.this, location);
                            }
                        });
                        return;
                    }
                }

                // Reached when the task failed, gave no cached fix, or gave a stale one.
                LocationFetcher.this.startLocationUpdates();
            }
        });
    }

    private void startLocationUpdates() {
        LocationRequest request = LocationRequest.create().setInterval(this.intervalMillis).setFastestInterval(this.fastestIntervalMillis).setPriority(Priority.PRIORITY_HIGH_ACCURACY);
        this.retryCount = 0;
        this.locationCallback = new com.google.android.gms.location.LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                super.onLocationResult(result);
                List locations = result.getLocations();
                // Uses the newest location of the batch. An empty batch gives null, which
                // isFreshLocation treats as stale.
                Location location = locations.isEmpty() ? null : (Location)locations.get(locations.size() - 1);
                if (LocationFetcher.this.isFreshLocation(location)) {
                    LocationFetcher.this.stopLocationUpdates();
                    LocationFetcher.this.callback.onLocationFound(LocationFetcher.this, location);
                } else {
                    // The first stale result only raises retryCount to one. The second ends the
                    // run as a timeout, and the timer does the same if it fires first.
                    if (LocationFetcher.this.retryCount >= 1) {
                        LocationFetcher.this.stopLocationUpdates();
                        LocationFetcher.this.callback.onLocationTimeout(LocationFetcher.this);
                        return;
                    }

                    LocationFetcher.this.retryCount++;
                }

            }
        };
        HandlerThread thread = new HandlerThread("appbox");
        thread.start();
        // Each run gets a handler on its own new thread; the timeout runnable is created once and reused.
        this.handler = new Handler(thread.getLooper());
        // Reusing one runnable lets stopLocationUpdates remove it by identity from the current
        // handler.
        if (this.timeoutRunnable == null) {
            this.timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    LocationFetcher.this.stopLocationUpdates();
                    LocationFetcher.this.callback.onLocationTimeout(LocationFetcher.this);
                }
            };
        }

        this.handler.postDelayed(this.timeoutRunnable, (long)this.fixTimeoutMillis);

        // Register the callback with the location client, delivering updates on the handler's looper
        this.client.requestLocationUpdates(request, this.locationCallback, this.handler.getLooper());
    }

    /**
     * The null checks let this run before any subscription exists. It unregisters the update
     * callback and cancels the pending timeout on the current handler.
     */
    public void stopLocationUpdates() {
        if (this.locationCallback != null) {
            this.client.removeLocationUpdates(this.locationCallback);
        }

        if (this.handler != null && this.timeoutRunnable != null) {
            this.handler.removeCallbacks(this.timeoutRunnable);
        }

    }

    public void quitLooper() {
        if (this.handler != null) {
            // quitSafely lets messages already due be handled before the looper stops. Only the
            // thread of the most recent handler is affected.
            this.handler.getLooper().quitSafely();
        }

    }

    public void releaseWakeLock() {
        synchronized(lock) {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }

        }
    }

    private LocationFetcher(Context context, FusedLocationProviderClient locationProvider, LocationCallback callback) {
        this.context = context;
        this.client = locationProvider;
        this.callback = callback;
    }

    private boolean isFreshLocation(Location location) {
        if (this.maxLocationAgeMillis > 0) {
            long now = System.currentTimeMillis();
            // Accepts a fix younger than maxLocationAgeMillis and no more than 300000 ms ahead of
            // the clock. With the default of 120000, a fix 60000 ms old passes, one 150000 ms old
            // fails, and one stamped 400000 ms in the future fails.
            if (location != null && now - location.getTime() < (long)this.maxLocationAgeMillis && now - location.getTime() > -300000L) {
                return true;
            }
        }

        return false;
    }

    /**
     * Receives the outcome of a request. Its methods may run on a background handler thread.
     */
    public interface LocationCallback {
        void onLocationFound(LocationFetcher fetcher, Location location);

        void onLocationTimeout(LocationFetcher fetcher);
    }
}
