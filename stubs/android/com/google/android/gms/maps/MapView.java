// Stand-in for Google Maps' MapView (play-services-maps): a view that holds one GoogleMap, draws its markers as pins, pans on drag and has the my-location button.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
    private final GoogleMap map;
    private final View myLocationButton;
    private float lastX;
    private float lastY;
    private boolean dragged;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        map = new GoogleMap(this);
        setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        // As in Maps, the controls sit in a RelativeLayout over the map; the my-location button is found by its tag.
        RelativeLayout controls = new RelativeLayout(context);
        myLocationButton = new View(context);
        myLocationButton.setTag("GoogleMapMyLocationButton");
        myLocationButton.setContentDescription("My Location");
        myLocationButton.setBackgroundColor(Color.WHITE);
        myLocationButton.setOnClickListener(button -> map.onMyLocationButtonTapped());
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        controls.addView(myLocationButton, params);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refreshControls();
    }

    /** The map is handed to the callback on the main looper. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    // The map has nothing to start, stop or save, so the lifecycle calls have no work to do.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** The button shows when both the my-location layer and the button are enabled. */
    void refreshControls() {
        myLocationButton.setVisibility(map.isMyLocationEnabled() && map.getUiSettings().isMyLocationButtonEnabled() ? VISIBLE : GONE);
    }

    /** Puts each pin's bottom centre on its position, seen from the camera (a plain Mercator scale, no curvature). */
    void placeMarkers() {
        CameraPosition camera = map.getCameraPosition();
        double degreesPerPixel = degreesPerPixel();
        for (int i = 0; i < getChildCount(); i++) {
            View pin = getChildAt(i);
            if (pin.getTag() instanceof Marker) {
                LatLng position = ((Marker) pin.getTag()).getPosition();
                pin.setTranslationX((float) (getWidth() / 2.0 + (position.longitude - camera.target.longitude) / degreesPerPixel - pin.getWidth() / 2.0));
                pin.setTranslationY((float) (getHeight() / 2.0 - (position.latitude - camera.target.latitude) / degreesPerPixel - pin.getHeight()));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeMarkers();
    }

    /** A drag pans the camera (when scroll gestures are on) and the camera goes idle when the finger lifts; a tap is a map click. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (map.getUiSettings().isScrollGesturesEnabled() && (event.getX() != lastX || event.getY() != lastY)) {
                    CameraPosition camera = map.getCameraPosition();
                    LatLng target = new LatLng(camera.target.latitude + (event.getY() - lastY) * degreesPerPixel(),
                            camera.target.longitude - (event.getX() - lastX) * degreesPerPixel());
                    map.moveTo(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing), GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
                    dragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    map.settle();
                } else {
                    CameraPosition camera = map.getCameraPosition();
                    map.onMapTapped(new LatLng(camera.target.latitude - (event.getY() - getHeight() / 2.0) * degreesPerPixel(),
                            camera.target.longitude + (event.getX() - getWidth() / 2.0) * degreesPerPixel()));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragged) {
                    map.settle();
                }
                break;
            default:
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /** The world is 256 dp wide at zoom 0 and doubles with each zoom level. */
    private double degreesPerPixel() {
        return 360.0 / (256.0 * Math.pow(2.0, map.getCameraPosition().zoom) * getResources().getDisplayMetrics().density);
    }
}
