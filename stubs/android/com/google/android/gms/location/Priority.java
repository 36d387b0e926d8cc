// Stand-in for Play services location's Priority (play-services-location): how accurate a location request is.
package com.google.android.gms.location;

public @interface Priority {
    int PRIORITY_HIGH_ACCURACY = 100;
}
