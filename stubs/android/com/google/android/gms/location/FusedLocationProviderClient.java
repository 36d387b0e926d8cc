// Stand-in for Play services location's FusedLocationProviderClient (play-services-location): answers from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    /** A last known location younger than this is current enough for getCurrentLocation. */
    private static final long MAX_CURRENT_AGE_MILLIS = 60000L;

    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known location of all providers, or null. */
    public Task<Location> getLastLocation() {
        try {
            return Tasks.forResult(lastKnownLocation());
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /** A recent last known location, else the next update; null when no provider is enabled. */
    public Task<Location> getCurrentLocation(int priority, CancellationToken cancellationToken) {
        TaskCompletionSource<Location> source = cancellationToken != null ? new TaskCompletionSource<>(cancellationToken) : new TaskCompletionSource<>();
        try {
            Location last = lastKnownLocation();
            if (last != null && System.currentTimeMillis() - last.getTime() < MAX_CURRENT_AGE_MILLIS) {
                source.trySetResult(last);
            } else if (enabledProviders().isEmpty()) {
                source.trySetResult(null);
            } else {
                LocationCallback once = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult result) {
                        removeLocationUpdates(this);
                        source.trySetResult(result.getLastLocation());
                    }
                };
                requestLocationUpdates(LocationRequest.create().setPriority(priority).setInterval(0L), once, Looper.getMainLooper());
                if (cancellationToken != null) {
                    cancellationToken.onCanceledRequested(() -> removeLocationUpdates(once));
                }
            }
        } catch (SecurityException e) {
            source.trySetException(e);
        }
        return source.getTask();
    }

    /** Every enabled provider feeds the callback, on the looper given (or the caller's). */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        try {
            for (String provider : enabledProviders()) {
                locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, looper != null ? looper : Looper.myLooper());
            }
        } catch (SecurityException e) {
            locationManager.removeUpdates(listener);
            return Tasks.forException(e);
        }
        listeners.put(callback, listener);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    private Location lastKnownLocation() {
        Location newest = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /** The passive provider only repeats the others, so it is left out. */
    private List<String> enabledProviders() {
        List<String> providers = new ArrayList<>(locationManager.getProviders(true));
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        return providers;
    }
}
