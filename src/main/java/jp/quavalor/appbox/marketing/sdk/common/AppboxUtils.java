/*
 * Static helpers shared across the SDK: name-based resource lookup, device and target SDK checks,
 * location and Bluetooth scan permission checks, relative-time text, service start-up and icon
 * loading. The resource helpers resolve names through getResourceId and turn a missing resource
 * into null, false or a fallback drawable. The targetsAndroid checks pass only when both the
 * device level and the app's target SDK reach the version. Icons take two routes: loadIcon fills
 * an ImageView asynchronously via AppboxClient and IconLoadCallback, while downloadIcon and
 * loadCachedBitmap share cache-directory files whose names come from sanitizeFileName.
 */
package jp.quavalor.appbox.marketing.sdk.common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Build;
import android.util.Base64;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.quavalor.appbox.core.sdk.net.AppboxClient;
import jp.quavalor.appbox.marketing.sdk.AppboxJobService;
import jp.quavalor.appbox.marketing.sdk.AppboxService;

public final class AppboxUtils {

    /**
     * Returns a constant true, so callers always run their real checks; their branches for a false
     * result would report every check as passed.
     */
    public static boolean isEnabled() {
        return true;
    }

    /**
     * getIdentifier returns 0 for an unknown name; callers either test for 0 or let the resource
     * API throw Resources.NotFoundException on it.
     */
    public static int getResourceId(Context context, String resourceName, String defType) {
        return context.getResources().getIdentifier(resourceName, defType, context.getPackageName());
    }

    public static String getAppLabel(Context context) {
        return (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean targetsMarshmallow(Context context) {
        // Compares only the app's target SDK; unlike the targetsAndroid checks below, the device
        // level is not consulted.
        return isEnabled() && getTargetSdkVersion(context) >= Build.VERSION_CODES.M;
    }

    public static boolean isLocationEnabled(Context context) {
        if (isEnabled()) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // A null LocationManager gives false; otherwise either the GPS or the network provider
            // being on is enough.
            return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        } else {
            return true;
        }
    }

    public static boolean hasLocationPermission(Context context) {
        if (isEnabled()) {
            // From S (API 31) a coarse-only grant also passes; on older devices only a
            // fine-location grant does.
            if (isAndroidSOrLater()) {
                return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager
                        .PERMISSION_GRANTED;
            } else {
                return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED;
            }
        } else {
            return true;
        }
    }

    public static boolean hasFineLocationPermission(Context context) {
        return !isEnabled() || ContextCompat.checkSelfPermission(context, Manifest.permission
                .ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasLocationAndBluetoothScanPermission(Context context) {
        if (!isEnabled()) {
            return true;
        }
        // Requires location providers on as well as a fine-location grant; BLUETOOTH_SCAN is
        // demanded only when the app targets S on an S or later device.
        boolean locationGranted = isLocationEnabled(context) &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED;
        if (!targetsAndroidS(context)) {
            return locationGranted;
        }
        return locationGranted && ContextCompat.checkSelfPermission(context, Manifest
                .permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reports whether the manifest requests ACCESS_BACKGROUND_LOCATION, not whether it is granted;
     * no requested permissions or a failed package lookup both give false.
     */
    public static boolean hasBackgroundLocationPermission(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context
                    .getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions == null) {
                return false;
            }
            for (String permission : packageInfo.requestedPermissions) {
                if (permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            PLog.e(e);
        }
        return false;
    }

    public static String resolveClassName(Context context, String className) {
        if (className == null) {
            return null;
        }
        // Tried in this order, first loadable wins: for package com.example.app and name Foo,
        // com.example.app.Foo, then com.example.appFoo, then Foo as written. Class.forName also
        // initialises the class it finds.
        String[] candidates = new String[] {
                context.getPackageName() + "." + className,
                context.getPackageName() + className,
                className
        };
        for (String candidate : candidates) {
            try {
                Class.forName(candidate);
                return candidate;
            } catch (ClassNotFoundException ignored) {
            }
        }
        PLog.e("Specified class name is not found: " + className);
        return null;
    }

    public static int getAppIconResId(Context context) {
        return context.getApplicationInfo().icon;
    }

    /**
     * Age below one hour gives minutes, below twelve hours gives whole hours, e.g. sent 90 minutes
     * ago is 5,400,000 ms, so the hours string gets 1. Older times fall to calendar comparison:
     * same date gives today, previous date gives yesterday, else the appbox_date pattern.
     */
    public static String getRelativeTime(Context context, long sent) {
        long now = System.currentTimeMillis();
        if (now - sent < 60 * 60 * 1000) {
            return String.format(getStringResource(context, "appbox_mins_ago"),
                    (now - sent) / (60 * 1000));
        } else if (now - sent < 12 * 60 * 60 * 1000) {
            return String.format(getStringResource(context, "appbox_hrs_ago"),
                    (now - sent) / (60 * 60 * 1000));
        } else {
            Calendar calNow = Calendar.getInstance();
            calNow.setTime(new Date(now));
            int year = calNow.get(Calendar.YEAR);
            int month = calNow.get(Calendar.MONTH);
            int date = calNow.get(Calendar.DATE);
            Calendar calSent = Calendar.getInstance();
            calSent.setTime(new Date(sent));
            if (calSent.get(Calendar.YEAR) == year && calSent.get(Calendar.MONTH) == month &&
                    calSent.get(Calendar.DATE) == date) {
                return getStringResource(context, "appbox_today");
            } else {
                // Moving the sent date forward one day and comparing again finds yesterday, also
                // across month and year ends.
                calSent.add(Calendar.DATE, 1);
                if (calSent.get(Calendar.YEAR) == year && calSent.get(Calendar.MONTH) == month &&
                        calSent.get(Calendar.DATE) == date) {
                    return getStringResource(context, "appbox_yesterday");
                } else {
                    String pattern = getStringResource(context, "appbox_date");
                    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                    return sdf.format(sent);
                }
            }
        }
    }

    /**
     * An unknown name yields id 0, getString throws Resources.NotFoundException, and null is
     * returned.
     */
    public static String getStringResource(Context context, String resName) {
        try {
            return context.getString(getResourceId(context, resName, "string"));
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static boolean getBooleanResource(Context context, String resName) {
        try {
            // A missing resource reads as false, the same as a resource set to false.
            return context.getResources().getBoolean(getResourceId(context, resName, "bool"));
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    public static void startWorkService(Context context, Intent intent) {
        // Below O the caller's Intent is retargeted in place to AppboxService with setClass; from
        // O it goes to AppboxJobService.enqueueWorkStart instead.
        if (isOreoOrLater()) {
            // for Android O later.
            PLog.d("start AppboxJobService");
            AppboxJobService.enqueueWorkStart(context, intent);
        } else {
            PLog.d("start AppboxService");
            intent.setClass(context, AppboxService.class);
            context.startService(intent);
        }
    }

    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isAndroidROrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isAndroidSOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static boolean targetsAndroidR(Context context) {
        // Both levels must reach R: an app targeting R on an older device gets false, as does a
        // missing ApplicationInfo (target 0).
        return isAndroidROrLater() && getTargetSdkVersion(context) >= Build.VERSION_CODES.R;
    }

    public static boolean targetsAndroidS(Context context) {
        return isAndroidSOrLater() && getTargetSdkVersion(context) >= Build.VERSION_CODES.S;
    }

    public static boolean needsNearbyDevicesPermission(Context context) {
        // Short-circuit order means beacon-scan metadata is read only when the app targets S on an
        // S device.
        return targetsAndroidS(context) && MetaDataReader.isBeaconScanEnabled(context);
    }

    public static boolean isAndroidTiramisuOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public static boolean targetsAndroidTiramisu(Context context) {
        return isAndroidTiramisuOrLater() && getTargetSdkVersion(context) >= Build.VERSION_CODES.TIRAMISU;
    }

    public static boolean canUseBackgroundLocation(Context context) {
        // Being in the foreground is enough; otherwise the manifest must request background
        // location and, from Q (API 29), it must also be granted at runtime.
        return ActivityLifecycleTracker.getInstance().isInForeground() ||
                (hasBackgroundLocationPermission(context) && (!isAndroidQOrLater() ||
                        ContextCompat.checkSelfPermission(context, Manifest.permission
                                .ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED));
    }

    public static int getTargetSdkVersion(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        // 0 when ApplicationInfo is null, which makes every target-SDK comparison false.
        return appInfo != null ? appInfo.targetSdkVersion : 0;
    }

    public static String getFormattedString(Context context, String key, Object... params) {
        // Unlike getStringResource, a missing key is not caught: Resources.NotFoundException
        // reaches the caller.
        return context.getString(getResourceId(context, key, "string"), params);
    }

    public static String decodeBase64(String base64String) {
        if (base64String == null) {
            return null;
        }
        try {
            // Decodes with Base64.DEFAULT and builds the text with the platform default charset;
            // malformed input is logged and yields null.
            return new String(Base64.decode(base64String, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            PLog.e(e);
            return null;
        }
    }

    /**
     * A null URL shows appbox_default_icon, or the app icon when that drawable is missing (id 0);
     * an empty URL shows appbox_no_icon; any other URL is fetched asynchronously and
     * IconLoadCallback applies the result.
     */
    public static void loadIcon(Context context, ImageView imageView, String url) {
        if (url == null) {
            int resId = getResourceId(context, "appbox_default_icon", "drawable");
            if (resId == 0) {
                resId = getAppIconResId(context);
            }
            imageView.setImageResource(resId);
        } else if (url.equals("")) {
            imageView.setImageResource(getResourceId(context, "appbox_no_icon", "drawable"));
        } else {
            AppboxClient.downloadImage(context, url, new IconLoadCallback(imageView, context));
        }
    }

    /**
     * Same routing as startWorkService but with a new Intent carrying only the action; below O it
     * is addressed to AppboxService.
     */
    public static void startServiceWithAction(Context context, String action) {
        if (isOreoOrLater()) {
            // For Android O and later.
            PLog.d("start AppboxJobService");
            Intent intent = new Intent();
            intent.setAction(action);
            AppboxJobService.enqueueWorkStart(context, intent);
        } else {
            PLog.d("start AppboxService");
            Intent serviceIntent = new Intent(context, AppboxService.class);
            serviceIntent.setAction(action);
            context.startService(serviceIntent);
        }
    }

    /**
     * The class-wide lock serialises downloads, so the exists check and the file write cannot
     * interleave between two callers. A file already present counts as success without refetching;
     * any exception is logged and returns false.
     */
    public static synchronized boolean downloadIcon(final Context context, String urlString) {
        PLog.d("icon Downloading: " + urlString);
        String filename = sanitizeFileName(urlString);
        File file = new File(context.getCacheDir(), filename);
        if (file.exists()) {
            PLog.d("icon exists: " + filename);
            return true;
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            URL url = new URL(urlString);
            inputStream = (InputStream) url.getContent();
            outputStream = new FileOutputStream(file);
            int count;
            byte[] buffer = new byte[4096];
            while (-1 != (count = inputStream.read(buffer))) {
                outputStream.write(buffer, 0, count);
            }
            return true;
        } catch (Exception ex) {
            PLog.e(ex);
            // A non-null stream means the file was created, so the partial file is removed before
            // returning.
            if (outputStream != null) {
                file.delete();
            }
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    PLog.e(e);
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    PLog.e(e);
                }
            }
        }
    }

    public static String sanitizeFileName(String input) {
        return input.replaceAll("[:/]", "_");
    }

    public static Bitmap loadCachedBitmap(Context context, String filename) {
        File file = new File(context.getCacheDir(), sanitizeFileName(filename));
        // Null when nothing is cached under the name; BitmapFactory also returns null for
        // undecodable content.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

}
