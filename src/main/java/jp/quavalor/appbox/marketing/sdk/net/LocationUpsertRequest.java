/*
 * Reports one device location to the location server and returns the interval the server sends
 * back. The constructor copies latitude, longitude, provider and accuracy into a JSON body, also
 * writing them to the file log. It then builds a URL from the app id and user id. onExecute posts
 * the body, and onParseJson reads the interval field as a Long.
 */
package jp.quavalor.appbox.marketing.sdk.net;

import android.content.Context;
import android.location.Location;

import java.io.IOException;

import jp.quavalor.appbox.core.sdk.AppboxCore;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.event.AppIdNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationUpsertRequest extends ApiRequest<Long> {
    private final JSONObject body;

    public LocationUpsertRequest(Context context, Location location) throws AppIdNotFoundException, JSONException {
        super(context);

        PLog.d("<GPS_DBG> LocationUpsertApiRequest()");
        this.body = new JSONObject();
        // The body is filled before the app id check, so the location is written to the file log
        // even when AppIdNotFoundException follows.
        putLocation(location);
        final String appId = AppboxCore.getAppId();
        if (appId == null) throw new AppIdNotFoundException();

        final String userId = AppboxCore.getUserId(context);
        mUrl = String.format("https://"
                       + "gpskeeper.{appbox-api-domain}/api/v1/location/android/%s/%s/",
                appId, userId);
    }

    private void putLocation(Location location) throws JSONException {
        this.body.put("latitude", location.getLatitude());
        this.body.put("longitude", location.getLongitude());
        this.body.put("provider", location.getProvider());
        this.body.put("accuracy", location.getAccuracy());
        PLog.FileLogger.writeLog(
                "<GPS_DBG> sendLocation()"
                        + ": LAT="      + location.getLatitude()
                        + " LNG="       + location.getLongitude()
                        + " PROVIDER="  + location.getProvider()
                        + " ACCURACY="  + location.getAccuracy()
        );
    }

    @Override
    public Long onParseJson(Context context, String resultString) throws JSONException {
        final JSONObject resultJson = new JSONObject(resultString);
        // A reply without a numeric interval throws JSONException, which fetch reports as
        // SdkIoException.
        return resultJson.getLong("interval");
    }

    @Override
    public String onExecute() throws IOException {
        return this.postJson(this.body);
    }
}
