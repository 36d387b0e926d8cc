// Stand-in for Google Maps' GoogleMap (play-services-maps): keeps the markers, camera and UI settings of a MapView and calls its listeners.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0.0, 0.0), 2f, 0f, 0f);
    private boolean myLocationEnabled;
    private boolean moving;
    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;

    GoogleMap(MapView view) {
        this.view = view;
        uiSettings = new UiSettings(view::refreshControls);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view, pin -> onMarkerTapped((Marker) pin.getTag()));
        view.placeMarkers();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        moveTo(update.apply(cameraPosition), OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        settle();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.refreshControls();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /** The camera goes to position; the first step of a move tells the move-started listener why. */
    void moveTo(CameraPosition position, int reason) {
        cameraPosition = position;
        if (!moving) {
            moving = true;
            if (onCameraMoveStartedListener != null) {
                onCameraMoveStartedListener.onCameraMoveStarted(reason);
            }
        }
        view.placeMarkers();
    }

    /** The move has ended: the idle listener is called once, on the main looper. */
    void settle() {
        mainHandler.post(() -> {
            if (moving) {
                moving = false;
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    /** As in Maps: unless the listener consumes the click, the marker's info window opens and the camera goes to it. */
    void onMarkerTapped(Marker marker) {
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
    }

    void onMapTapped(LatLng point) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /** The my-location button moves the camera to the device's last known location, if there is one. */
    void onMyLocationButtonTapped() {
        LocationServices.getFusedLocationProviderClient(view.getContext()).getLastLocation().addOnSuccessListener(location -> {
            if (location != null) {
                animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            }
        });
    }
}
