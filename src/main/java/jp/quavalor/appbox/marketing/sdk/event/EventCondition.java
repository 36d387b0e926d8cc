/*
 * Snapshot of one joined row from the condition tables, read by column name, so the query must
 * supply condition_id, event_name, category, both counts and both caps; a cap of -1 means
 * unlimited in EventAction's filters.
 */
package jp.quavalor.appbox.marketing.sdk.event;

import android.database.Cursor;

public class EventCondition {
	public long conditionId;
	public String eventName;
	public String category;
	public int totalCount;
	public int totalCountPerDay;
	public int maxTotalCount;
	public int maxTotalCountPerDay;

	public EventCondition(Cursor cur) {
		conditionId = cur.getLong(cur.getColumnIndex("condition_id"));
		eventName = cur.getString(cur.getColumnIndex("event_name"));
		category = cur.getString(cur.getColumnIndex("category"));
		totalCount = cur.getInt(cur.getColumnIndex("total_count"));
		totalCountPerDay = cur.getInt(cur.getColumnIndex("total_count_per_day"));
		maxTotalCount = cur.getInt(cur.getColumnIndex("max_total_count"));
		maxTotalCountPerDay = cur.getInt(cur.getColumnIndex("max_total_count_per_day"));
	}
}
