// Stand-in for Google Maps' Marker (play-services-maps): a pin kept from its options and drawn as a view on the map.
package com.google.android.gms.maps.model;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Marker {
    private final TextView view;
    private final LatLng position;
    private final String title;
    private BitmapDescriptor icon;
    private float zIndex;
    private boolean infoWindowShown;

    /** Called by GoogleMap.addMarker: the pin is a view in the map view, tagged with this marker. */
    public Marker(MarkerOptions options, ViewGroup mapView, View.OnClickListener onClick) {
        position = options.getPosition();
        title = options.getTitle();
        icon = options.getIcon();
        view = new TextView(mapView.getContext());
        int size = Math.round(24 * mapView.getResources().getDisplayMetrics().density);
        view.setMinWidth(size);
        view.setMinHeight(size);
        view.setTag(this);
        view.setContentDescription(title);
        view.setOnClickListener(onClick);
        mapView.addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        update();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        update();
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        update();
    }

    /** As in Maps, one info window is open at a time: opening this one closes the others. */
    public void showInfoWindow() {
        ViewGroup parent = (ViewGroup) view.getParent();
        for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
            Object other = parent.getChildAt(i).getTag();
            if (other instanceof Marker && other != this) {
                ((Marker) other).hideInfoWindow();
            }
        }
        infoWindowShown = true;
        update();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        update();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    /** The pin shows its icon's hue (red by default), its z-index and, while its info window is open, its title. */
    private void update() {
        view.setBackgroundColor(Color.HSVToColor(new float[] { icon != null ? icon.hue : 0f, 1f, 1f }));
        view.setTranslationZ(zIndex);
        view.setText(infoWindowShown ? title : null);
    }
}
