// Stand-in for Play services location's LocationRequest (play-services-location): the priority and intervals of location updates.
package com.google.android.gms.location;

public final class LocationRequest {
    private int priority = 102;
    private long interval = 3600000L;
    private long fastestInterval = 600000L;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    /** As in Play services, a fastest interval still at its default (a sixth of the interval) follows the new interval. */
    public LocationRequest setInterval(long millis) {
        if (fastestInterval == interval / 6L) {
            fastestInterval = millis / 6L;
        }
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }
}
