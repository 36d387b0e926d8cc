/*
 * Base for the screen that selects one segment. It sends appear and disappear events tagged with
 * the key_id of the segment returned by the abstract getSegment. The events are skipped when the
 * pause or resume comes from a configuration change.
 */
package jp.quavalor.appbox.marketing.sdk.baseui;

import android.os.Bundle;

import jp.quavalor.appbox.marketing.sdk.data.AppboxSegmentModel;
import jp.quavalor.appbox.marketing.sdk.event.EventTracking;

public abstract class AppboxBaseSegmentSelectActivity extends AppboxActivity {

    /**
     * Static, and separate from the confirmation screen's counter, so a rotation here skips only
     * this screen's events.
     */
    private static int changingConfigs;

    /* Activity lifecycle */

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onPause() {
        super.onPause();
        changingConfigs = getChangingConfigurations();
        // 回転や言語変更などのコンフィグチェンジ以外の場合のみイベントを送信する
        if (changingConfigs == 0) {
            AppboxSegmentModel.Segment segment = getSegment();
            // getSegment must return non-null whenever an event is sent, because keyId is read
            // directly.
            EventTracking.addEventTracking(this, "_segment.select.disappear", EventTracking.makeEventParam("key_id", String.valueOf(segment.keyId)));
        }
    }

    public void onResume() {
        super.onResume();
        // 回転や言語変更などのコンフィグチェンジ以外の場合のみイベントを送信する
        if (changingConfigs == 0) {
            AppboxSegmentModel.Segment segment = getSegment();
            EventTracking.addEventTracking(this, "_segment.select.appear", EventTracking.makeEventParam("key_id", String.valueOf(segment.keyId)));
        }
    }

    /* Capacity methods */

    public abstract AppboxSegmentModel.Segment getSegment();

}
