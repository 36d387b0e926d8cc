/*
 * Turns the JSON body of the event-list response into an AppboxEventResponse. It holds the paging
 * numbers plus one AppboxEvent per entry of "events", in array order, each with its key/value list
 * from "values". Every field is read with a get* call, so a missing or mistyped key throws
 * JSONException and no partial response is returned.
 */
package app.tracking;

import java.util.ArrayList;

import jp.quavalor.appbox.nocodetracking.sdk.model.AppboxEvent;
import jp.quavalor.appbox.nocodetracking.sdk.model.AppboxEventDataValue;
import jp.quavalor.appbox.nocodetracking.sdk.model.AppboxEventResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventResponseParser {
    public EventResponseParser() {
        super();
    }

    // イベントリストのパース
    public static AppboxEventResponse parseEventResponse(String jsonData) throws JSONException {
        AppboxEventResponse response = new AppboxEventResponse();
        // Example: {"limit":20,"offset":0,"events":[]} yields limit 20, offset 0 and an empty
        // eventList; the "events" key must still be present.
        JSONObject object = new JSONObject(jsonData);
        response.limit = object.getInt("limit");
        response.offset = object.getInt("offset");

        JSONArray events = object.getJSONArray("events");
        ArrayList<AppboxEvent> eventList = new ArrayList<>();

        for (int i = 0; i < events.length(); ++i) {
            JSONObject event = events.getJSONObject(i);
            AppboxEvent appboxEvent = new AppboxEvent();
            appboxEvent.id = event.getInt("id");
            appboxEvent.platform = event.getString("platform");
            appboxEvent.name = event.getString("name");
            appboxEvent.view = event.getString("view");
            appboxEvent.view_controller = event.getString("view_controller");
            appboxEvent.object_id = event.getString("object_id");
            appboxEvent.action = event.getString("action");
            appboxEvent.target_text = event.getString("target_text");
            appboxEvent.image_url = event.getString("image_url");
            appboxEvent.note = event.getString("note");

            ArrayList<AppboxEventDataValue> values = new ArrayList<>();
            JSONArray dataValues = event.getJSONArray("values");
            // Each value pair needs both "key" and "value". An empty "values" array gives the
            // event an empty, non-null list.
            for (int idx = 0; idx < dataValues.length(); ++idx) {
                JSONObject dataValue = dataValues.getJSONObject(idx);
                AppboxEventDataValue appboxDataValue = new AppboxEventDataValue();
                appboxDataValue.key = dataValue.getString("key");
                appboxDataValue.value = dataValue.getString("value");
                values.add(appboxDataValue);
            }
            appboxEvent.values = values;

            eventList.add(appboxEvent);
        }
        response.eventList = eventList;
        return response;
    }
}
