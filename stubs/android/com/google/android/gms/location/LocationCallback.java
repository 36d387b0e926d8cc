// Stand-in for Play services location's LocationCallback (play-services-location): receives location updates.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
