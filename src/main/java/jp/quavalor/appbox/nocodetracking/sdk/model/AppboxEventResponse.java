/*
 * Page of events from the event-list call, with its limit and offset.
 */
package jp.quavalor.appbox.nocodetracking.sdk.model;

import java.util.ArrayList;

public class AppboxEventResponse {
    public ArrayList<AppboxEvent> eventList;
    public int limit;
    public int offset;
}
