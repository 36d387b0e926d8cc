package jp.quavalor.appbox.marketing.sdk.common;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * メッセージテーブル
 */
public final class MessageContract implements BaseColumns {
    /**
     * コンテントURI取得
     *
     * @param context Context
     * @return the URI
     */
    public static Uri getMessagesUri(Context context) {
        // The authority is the host package name plus ".appboxmessage", so each app using the SDK
        // gets a distinct URI.
        return Uri.parse("content://" + context.getPackageName() + ".appboxmessage/messages");
    }
}
