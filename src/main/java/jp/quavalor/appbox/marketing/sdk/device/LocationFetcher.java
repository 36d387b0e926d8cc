package jp.quavalor.appbox.marketing.sdk.device;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.os.WorkSource;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import i3.k_2;

import java.util.List;

import k2.h0_2;
import k2.i0_2;
import k2.k0_2;
import k2.l0_2;
import k2.l_2;
import k2.n;
import k2.q0_2;

import x2.a0_2;

public final class LocationFetcher {
    /**
     * The class object is the lock because the wake lock it guards is static and shared by every
     * instance.
     */
    private static final Object lock = LocationFetcher.class;

    private static PowerManager.WakeLock wakeLock;

    private Context context;
    private b3.b_2 client;
    private LocationCallback callback;
    private b3.d locationCallback;
    private Handler handler;
    private Runnable timeoutRunnable;

    private int maxLocationAgeMillis = 120000;

    private int fixTimeoutMillis = 15000;
    private int intervalMillis = 5000;
    private int fastestIntervalMillis = 3000;
    private int retryCount = 0;

    private boolean enabled = true;

    public static LocationFetcher create(Context context, LocationCallback callback) {
        int ignored = b3.e_2.a;
        x2.e_2 locationClient = new x2.e_2(context);
        return new LocationFetcher(context, locationClient, callback);
    }

    public void acquireWakeLock() {
        synchronized(lock) {
            if (wakeLock == null) {
                PowerManager powerManager = (PowerManager)this.context.getSystemService("power");
                // Level 1 is a partial wake lock, created once per process. It is not reference
                // counted, so a single release undoes any number of acquires.
                wakeLock = powerManager.newWakeLock(1, "PLocationRequest");
                wakeLock.setReferenceCounted(false);
            }
        }

        // The lock lets itself go after the fix timeout plus 30 s (15000 + 30000 = 45000 ms by
        // default), even if releaseWakeLock is never called.
        wakeLock.acquire((long)(this.fixTimeoutMillis + 30000));
    }

    public void setMaxLocationAgeMillis(int ageMillis) {
        this.maxLocationAgeMillis = ageMillis;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * True only means a lookup was started. The result arrives later through the callback, and
     * nothing is started when the context is null or the fetcher is disabled.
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
        j2.c_2 locationClient = (x2.e_2) this.client;
        n.a_2 builder = new n.a_2<>();
        builder.a = a0_2.b;
        builder.d = 2414;
        // First tries the last known location. Only when that is missing or stale does it fall
        // through to active updates.
        locationClient.c(0, builder.a()).b(new i3.e_2<Location>() {
            @Override
            public void onComplete(k_2<Location> task) {
                if (task.l() && task.h() != null) {
                    Location location = (Location)task.h();
                    if (LocationFetcher.this.isFreshLocation(location)) {
                        HandlerThread thread = new HandlerThread("appbox");
                        thread.start();
                        handler = new Handler(thread.getLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A fresh last location is delivered on a new handler thread, not
                                // on the task's completion thread.
                                callback.onLocationFound(LocationFetcher.this, location);
                            }
                        });
                        return;
                    }
                }

                LocationFetcher.this.startLocationUpdates();
            }
        });
    }

    private void startLocationUpdates() {
        // Starts from a request with an hour interval; the interval and fastest interval are
        // overwritten below.
        LocationRequest request = new LocationRequest(102, 3600000L, 600000L, 0L, Long.MAX_VALUE, Long.MAX_VALUE, 2147483647, 0.0F, true, 3600000L, 0, 0, null, false, new WorkSource(), null);
        long intervalMillis = (long)this.intervalMillis;
        l2.n.a("intervalMillis must be greater than or equal to 0", intervalMillis >= 0L);
        long oldInterval = request.b / 6L;
        long interval = request.b;
        // Derived fields are rescaled only while they still hold their defaults tied to the old
        // interval. For example, 600000 = 3600000 / 6 becomes 5000 / 6 = 833, and the fastest
        // interval is then set explicitly to 3000.
        if (request.c == oldInterval) {
            request.c = intervalMillis / 6L;
        }

        if (request.i == interval) {
            request.i = intervalMillis;
        }

        request.b = intervalMillis;
        long fastestInterval = (long)this.fastestIntervalMillis;
        l2.n.b(fastestInterval >= 0L, "illegal fastest interval: %d", fastestInterval);
        request.c = fastestInterval;
        r2.a_2.s0(100);
        // 100 asks for high-accuracy fixes.
        request.a = 100;
        // Reset so every run tolerates exactly one stale result before timing out.
        this.retryCount = 0;
        this.locationCallback = new b3.d() {
            @Override
            public void onLocationResult(LocationResult result) {
                super.onLocationResult(result);
                List locations = result.a;
                // Only the newest location of a batch is used. An empty batch gives null, which
                // counts as stale.
                Location location = locations.isEmpty() ? null : (Location)locations.get(locations.size() - 1);
                if (LocationFetcher.this.isFreshLocation(location)) {
                    LocationFetcher.this.stopLocationUpdates();
                    LocationFetcher.this.callback.onLocationFound(LocationFetcher.this, location);
                } else {
                    // A second stale result ends the run with a timeout instead of waiting for the
                    // timer.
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
        // The handler and the timeout runnable are created only once and reused by later runs.
        if (this.handler == null) {
            this.handler = new Handler(thread.getLooper());
            this.timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    LocationFetcher.this.stopLocationUpdates();
                    LocationFetcher.this.callback.onLocationTimeout(LocationFetcher.this);
                }
            };
        }

        // Fires onLocationTimeout after fixTimeoutMillis (15000 ms by default) unless
        // stopLocationUpdates removes it first.
        this.handler.postDelayed(this.timeoutRunnable, (long)this.fixTimeoutMillis);

        // Register the callback with the location client, delivering updates on the handler's looper
        x2.e_2 locationClient = (x2.e_2) this.client;
        b3.d locationCallback = this.locationCallback;
        Looper looper = this.handler.getLooper();
        if (looper == null) {
            // Falls back to the calling thread's looper, which must exist.
            looper = Looper.myLooper();
            l2.n.g(looper, "invalid null looper");
        }

        String listenerType = b3.d.class.getSimpleName();
        l2.n.g(locationCallback, "Listener must not be null");
        // The listener key comes from the callback and the type name, so stopLocationUpdates
        // rebuilds the same key to unregister it.
        k2.h_2 listenerHolder = new k2.h_2<>(looper, locationCallback, listenerType);
        x2.d tmpRegisterListenerMethod = new x2.d(locationClient, listenerHolder);
        v1.k_2 registerCall = new v1.k_2(tmpRegisterListenerMethod, 4, request);
        k2.h_2.a_2 key = listenerHolder.c;
        l2.n.g(key, "Key must not be null");
        l_2 registerListenerCallRequest = new l_2<>();
        registerListenerCallRequest.a = registerCall;
        registerListenerCallRequest.b = tmpRegisterListenerMethod;
        registerListenerCallRequest.c = listenerHolder;
        registerListenerCallRequest.d = 2436;
        k0_2 registerStep = new k0_2(registerListenerCallRequest, registerListenerCallRequest.c, registerListenerCallRequest.d);
        l0_2 unregisterStep = new l0_2(registerListenerCallRequest, key);
        l2.n.g(registerListenerCallRequest.c.c, "Listener has already been released.");
        k2.d apiManager = locationClient.h;
        i3.l_2 taskCompletion = new i3.l_2<>();
        apiManager.e(taskCompletion, registerListenerCallRequest.d, locationClient);
        i0_2 registration = new i0_2(registerStep, unregisterStep);
        q0_2 registerTask = new q0_2(registration, taskCompletion);
        Handler managerHandler = apiManager.m;
        managerHandler.sendMessage(managerHandler.obtainMessage(8, new h0_2(registerTask, apiManager.i.get(), locationClient)));
    }

    /**
     * Unregisters the update listener and cancels the pending timeout. The callback field is not
     * cleared, so later calls unregister the same listener again.
     */
    public void stopLocationUpdates() {
        if (this.locationCallback != null) {
            j2.c_2 locationClient = (x2.e_2) this.client;
            b3.d locationCallback = this.locationCallback;
            String locationCallbackName = b3.d.class.getSimpleName();
            l2.n.e(locationCallbackName, "Listener type must not be empty");
            k2.h_2.a_2 listenerKey = new k2.h_2.a_2<>(locationCallbackName, locationCallback);
            locationClient.b(listenerKey, 2418).e(Runnable::run, a0_2.a);
        }

        if (this.handler != null && this.timeoutRunnable != null) {
            this.handler.removeCallbacks(this.timeoutRunnable);
        }

    }

    public void quitLooper() {
        if (this.handler != null) {
            // quitSafely lets already-queued messages run before the thread's looper stops.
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

    private LocationFetcher(Context context, b3.b_2 locationProvider, LocationCallback callback) {
        this.context = context;
        this.client = locationProvider;
        this.callback = callback;
    }

    /**
     * Fresh means younger than maxLocationAgeMillis and at most 5 minutes in the future, which
     * allows for clock skew. With now = 1000000 and a fix time of 900000, the age is 100000 <
     * 120000, so it is fresh. A limit of 0 or less makes every location stale.
     */
    private boolean isFreshLocation(Location location) {
        if (this.maxLocationAgeMillis > 0) {
            long now = System.currentTimeMillis();
            if (location != null && now - location.getTime() < (long)this.maxLocationAgeMillis && now - location.getTime() > -300000L) {
                return true;
            }
        }

        return false;
    }

    public interface LocationCallback {
        void onLocationFound(LocationFetcher fetcher, Location location);

        void onLocationTimeout(LocationFetcher fetcher);
    }
}
