/*
 * Abstract base for one scanned signal. It can be matched against the trigger tables, turned into
 * query parameters or JSON, and asked for its signal strength.
 */
package jp.quavalor.appbox.marketing.sdk.device;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TriggerRecord {
    public abstract HashMap<Long, TriggerRecord> findMatches(Context context);

    public abstract String buildSelection();

    public abstract String getTableName();

    public abstract int getRssi();

    public abstract String toQueryParams();

    public abstract JSONObject toJson() throws JSONException;
}
