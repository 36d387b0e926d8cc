package jp.quavalor.appbox.marketing.sdk.device;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.IOException;

import jp.quavalor.appbox.marketing.sdk.common.AlarmScheduler;
import jp.quavalor.appbox.marketing.sdk.common.AppboxUtils;
import jp.quavalor.appbox.marketing.sdk.common.CallbackDispatcher;
import jp.quavalor.appbox.marketing.sdk.common.MetaDataReader;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;
import jp.quavalor.appbox.marketing.sdk.event.AppIdNotFoundException;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxAlarmManager;
import jp.quavalor.appbox.marketing.sdk.manager.SdkStatus;
import jp.quavalor.appbox.marketing.sdk.net.LocationUpsertRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationTracker {
    /**
     * Returns null for a null context, nothing stored, or JSON missing any field.
     */
    public static Location getLastLocation(Context context) {
        if (context == null) {
            return null;
        }
        String stored = PrefsStore.getStringOrNull(context, "appbox_latest_location");
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            String provider = json.getString("provider");
            Location location = new Location(provider);
            // The key "time " ends in a space. It must stay identical here and in
            // saveLastLocation, or stored locations stop reading back.
            long time = json.getLong("time ");
            double latitude = json.getDouble("latitude");
            double longitude = json.getDouble("longitude");
            double altitude = json.getDouble("altitude");
            double speed = json.getDouble("speed");
            double bearing = json.getDouble("bearing");
            double accuracy = json.getDouble("accuracy");
            location.setTime(time);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAltitude(altitude);
            location.setSpeed((float) speed);
            location.setBearing((float) bearing);
            location.setAccuracy((float) accuracy);
            return location;
        } catch (JSONException e) {
            PLog.e(e);
            return null;
        }
    }

    public static void saveLastLocation(Context context, Location location) {
        if (!(context == null || location == null)) {
            try {
                JSONObject json = new JSONObject();
                json.put("provider", location.getProvider());
                json.put("time ", location.getTime());
                json.put("latitude", location.getLatitude());
                json.put("longitude", location.getLongitude());
                json.put("altitude", location.getAltitude());
                json.put("speed", (double) location.getSpeed());
                json.put("bearing", (double) location.getBearing());
                json.put("accuracy", (double) location.getAccuracy());
                PrefsStore.putString(context, "appbox_latest_location", json.toString());
            } catch (JSONException e) {
                PLog.e(e);
            }
        }
    }

    public static boolean isLocationModeAllowed(Context context, String mode) {
        String locationMode = PrefsStore.getStringOrNull(context, "appbox_location_mode");
        // The mode is either "all" or a list with a pipe on both sides of each entry, such as
        // "|fused|bluetooth|". A missing value allows nothing.
        return locationMode != null && (locationMode.equals("all") || locationMode.contains("|" + mode + "|"));
    }

    public static boolean canRequestLocation(Context context, boolean requested) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        int status = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // A location status of 0 is required, plus at least one of the gps or network providers.
        return SdkStatus.hasPushToken(context) && MetaDataReader.isGpsEnabled(context) && requested && locationManager != null && AppboxUtils.hasLocationPermission(context) && status == 0 && (locationManager.isProviderEnabled("gps") || locationManager.isProviderEnabled("network"));
    }

    public static boolean canUseFusedLocation(Context context) {
        return MetaDataReader.isGpsEnabled(context) && PrefsStore.isLocationEnabled(context) && isLocationModeAllowed(context, "fused");
    }

    public static void scheduleLocationAlarm(final Context context) {
        if (!isLocationRequestAllowed(context)) {
            PLog.d("<GPS_DBG> LocationAlarm Cancelled");
            AlarmScheduler.cancelAlarm(context, "jp.quavalor.appbox.marketing.sdk.intent.LOCATION_ALARM");
        } else if (!AppboxUtils.canUseBackgroundLocation(context)) {
            PLog.d("<LOCATION_GPS_DBG> LocationAlarm Cancelled (background not access)");
            AlarmScheduler.cancelAlarm(context, "jp.quavalor.appbox.marketing.sdk.intent.LOCATION_ALARM");
        } else {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // Requests are throttled to one per 60000 ms of elapsed realtime. The time is saved
            // before the request starts, so a failed request still blocks retries for that minute.
            if (elapsedRealtime - PrefsStore.getLocationRequestTime(context) < 60000) {
                PLog.d("<GPS_DBG> Ignoring location request (invoked too many times in a minute)");
                return;
            }
            PrefsStore.setLocationRequestTime(context, elapsedRealtime);
            LocationFetcher fetcher = LocationFetcher.create(context, new LocationFetcher.LocationCallback() {
                @Override
                public void onLocationTimeout(LocationFetcher locationFetcher) {
                    PLog.i("<GPS_DBG> Location timeout");
                    try {
                        long alarmTime = PrefsStore.getLocationAlarmTime(context);
                        long now = SystemClock.elapsedRealtime();
                        // The alarm is rescheduled only if the stored alarm time has already
                        // passed, so a pending alarm is never pulled earlier.
                        if (alarmTime < now) {
                            AppboxAlarmManager.setLocationAlarm(context, now + PrefsStore.getLocationIntervalMillis(context));
                        }
                    } finally {
                        locationFetcher.quitLooper();
                        locationFetcher.releaseWakeLock();
                    }
                }

                @Override
                public void onLocationFound(LocationFetcher locationFetcher, Location location) {
                    PLog.i("<GPS_DBG> Location received (provider: " + location.getProvider() + ")");
                    // Without privacy consent, the fix is neither saved nor sent.
                    if (PrefsStore.needsPrivacyConsent(context)) {
                        PLog.FileLogger.writePrivacyControlLog(context, "PLocationManager onReceiveLocation");
                        return;
                    }
                    try {
                        String latLng = location.getLatitude() + "," + location.getLongitude();
                        // An unchanged latitude/longitude skips the upload. The alarm is only ever
                        // pushed later, never earlier.
                        if (latLng.equals(PrefsStore.getStringOrNull(context, "appbox_last_location"))) {
                            PLog.d("<GPS_DBG> Location has not changed");
                            long nextAlarmTime = SystemClock.elapsedRealtime() + PrefsStore.getLocationIntervalMillis(context);
                            if (nextAlarmTime > PrefsStore.getLocationAlarmTime(context)) {
                                AppboxAlarmManager.setLocationAlarm(context, nextAlarmTime);
                            }
                            return;
                        }
                        LocationTracker.saveLastLocation(context, location);
                        CallbackDispatcher.dispatchUpdateLocation(context, location);
                        // -1 marks a failed upload. It becomes -1000 ms, so the position is not
                        // recorded as sent, and the same coordinates are uploaded again next time.
                        long intervalSeconds = -1;
                        try {
                            intervalSeconds = new LocationUpsertRequest(context, location).fetch().longValue();
                        } catch (IOException | JSONException | AppIdNotFoundException e) {
                            PLog.e(e);
                        }
                        long intervalMillis = intervalSeconds * 1000;
                        if (intervalMillis >= 0) {
                            PrefsStore.putString(context, "appbox_last_location", latLng);
                        }
                        // The server's interval is used only when it exceeds the configured one. A
                        // server value of 300 s against a 60000 ms setting waits 300000 ms.
                        AppboxAlarmManager.setLocationAlarm(context, SystemClock.elapsedRealtime() + Math.max(intervalMillis, PrefsStore.getLocationIntervalMillis(context)));
                    } finally {
                        locationFetcher.quitLooper();
                        locationFetcher.releaseWakeLock();
                    }
                }
            });
            if (fetcher == null) {
                AlarmScheduler.cancelAlarm(context, "jp.quavalor.appbox.marketing.sdk.intent.LOCATION_ALARM");
                return;
            }
            // Cached fixes up to 15 s younger than one interval are accepted. A 60000 ms interval
            // allows fixes up to 45000 ms old.
            fetcher.setMaxLocationAgeMillis(PrefsStore.getLocationIntervalMillis(context) - 15000);
            fetcher.setEnabled(isLocationModeAllowed(context, "fused"));
            fetcher.acquireWakeLock();
            // When the request does not start, no callback will run. The next alarm is set here
            // and the wake lock is released here.
            if (!fetcher.requestLocation()) {
                PLog.d("Location request not started");
                AppboxAlarmManager.setLocationAlarm(context, SystemClock.elapsedRealtime() + PrefsStore.getLocationIntervalMillis(context));
                fetcher.releaseWakeLock();
            }
        }
    }

    public static boolean isLocationRequestAllowed(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The request needs a push token, GPS enabled in metadata and prefs, a location manager
        // and permission. Then it also needs status 0, an enabled provider and the fused mode.
        if (!(!SdkStatus.hasPushToken(context) || !MetaDataReader.isGpsEnabled(context) || !PrefsStore.isLocationEnabled(context) || locationManager == null || !AppboxUtils.hasLocationPermission(context))) {
            if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != 0) {
                return false;
            }
            boolean providerEnabled = locationManager.isProviderEnabled("gps") || locationManager.isProviderEnabled("network");
            boolean fusedAllowed = isLocationModeAllowed(context, "fused");
            return providerEnabled && fusedAllowed;
        }
        return false;
    }
}
