/*
 * Turns API error bodies into AppboxError objects and rewrites ISO timestamps for display.
 * parseError returns null unless the body is non-empty JSON with non-empty code, title and detail,
 * while malformed JSON raises JSONException to the caller. Both date formats are shared static
 * instances used by formatDisplayDate.
 */
package jp.quavalor.appbox.core.sdk.common;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;

import jp.quavalor.appbox.core.sdk.model.AppboxError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIから取得したレスポンスのパーサーメソッド群
 */
@SuppressWarnings({"WeakerAccess"})
public final class AppboxResponseParser {

    public static AppboxError parseError(final String text) throws JSONException {
        AppboxError error = null;
        if (text != null && !text.isEmpty()) {
            final JSONObject jsonObj = new JSONObject(text);

            String errCode = jsonObj.optString("code");
            String errTitle = jsonObj.optString("title");
            String errDetail = jsonObj.optString("detail");
            JSONObject additional = jsonObj.optJSONObject("additional");

            // optString gives an empty string for a missing key, so a single absent field yields
            // null rather than a partial error; additional may be null.
            if (!(TextUtils.isEmpty(errCode) || TextUtils.isEmpty(errTitle) || TextUtils.isEmpty(errDetail))) {
                error = new AppboxError(errCode, errTitle, errDetail, additional);
            }
        }
        return error;
    }

    public static final SimpleDateFormat isoDateFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.JAPAN);
    public static final SimpleDateFormat japaneseDateFormat =
            new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.JAPAN);

    /**
     * ISOフォーマットの日付文字列をJapaneseのフォーマットに変換
     * @param text ISOフォーマットのテキスト
     * @return Japaneseフォーマットのテキスト
     */
    public static String formatDisplayDate(final String text) {
        String formatted;
        try {
            // Seconds are dropped from the output, and parse ignores any trailing text after the
            // seconds, such as fractional seconds or a zone. Text that cannot be parsed is
            // returned as given.
            formatted = japaneseDateFormat.format(Objects.requireNonNull(isoDateFormat.parse(text)));
        } catch (ParseException | NullPointerException e) {
            formatted = text;
        }
        return formatted;
    }

}
