package jp.co.ma_go.store;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.Marker;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.appbox.marketing.sdk.common.CommonDatabase;

/** The device the store screens run on: the user's id, its GPS and position, the pins of a map. */
final class StoreDevice {
    static final Duration TIMEOUT = Duration.ofSeconds(10);

    private StoreDevice() {
    }

    /** Stores the user's temporary id that the requests send. */
    static void fresh() {
        RuntimeEnvironment.getApplication().getSharedPreferences("jp.quavalor.appbox_prefs", Context.MODE_PRIVATE).edit()
                .putString("appbox_user_temp_id", "tmp-store-1").commit();
    }

    /** The names of the events stored on the device, oldest first. */
    static List<String> events() {
        List<String> names = new ArrayList<>();
        try (Cursor c = CommonDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT name FROM events ORDER BY id", null)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }

    /** Turns the GPS provider on; the position comes with {@link #fix}. */
    static LocationManager enableGps() {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return manager;
    }

    /** A GPS fix at this position, now. */
    static void fix(LocationManager manager, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
    }

    /** The markers a map view shows (each pin is a child view tagged with its marker). */
    static List<Marker> markers(ViewGroup mapView) {
        List<Marker> markers = new ArrayList<>();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            if (mapView.getChildAt(i).getTag() instanceof Marker) markers.add((Marker) mapView.getChildAt(i).getTag());
        }
        return markers;
    }
}
