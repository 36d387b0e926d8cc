/*
 * Describes an SDK failure with a code, a short English title, a Japanese detail text, an optional
 * JSON payload and an optional exception message. Callers either pass the strings directly or pick
 * an ErrorType, whose fixed code, title and detail are copied into the new instance.
 */
package jp.quavalor.appbox.core.sdk.model;

import org.json.JSONObject;

/**
 * エラー情報を保持するクラスです。
 */
public class AppboxError {

    /**
     * エラーの種類を表すクラスです。
     */
    public enum ErrorType {
        /**
         * In the codes below, the hundreds digit follows the area: 0xx for tenant and user IDs,
         * 100 for dependencies, 2xx for network and responses, 3xx for location and privacy, 400
         * and 401 for input and login, and 900 for anything else.
         */
        InvalidTenantId("SDK_001", "Tenant id is invalid.", "テナントIDが無効です。"),
        InvalidUserId("SDK_002", "User id is invalid.", "ユーザーIDが無効です。"),
        SdkDependencyError("SDK_100", "Could not resolve dependency.", "SDKの依存関係が解決できません。"),
        NetworkError("SDK_200", "Network Error.", "ネットワーク通信が失敗しました。"),
        DuplicateRequest("SDK_201", "Duplicate request.", "このリクエストはすでに実行中です。"),
        ResponseError("SDK_202", "Response error.", "不正なレスポンスです。"),
        NoLocationPermission("SDK_300", "Location permission required.", "位置情報利用の権限がありません。"),
        LocationRequestError("SDK_301", "Failed to get location.", "位置情報の取得に失敗しました。"),
        PrivacyDenied("SDK_302", "Privacy control denied.", "個人情報の取得が拒否されています。"),
        InputValueError("SDK_400", "Input value is invalid.", "入力した値が不正です。"),
        UnAuthorizedError("SDK_401", "Unauthorized.", "ログインしていません。"),
        UnKnownError("SDK_900", "Unknown error.", "その他のエラーです。");

        public final String code;
        public final String title;
        public final String detail;

        /**
         * The second argument becomes title, because the enum has no separate message field.
         */
        ErrorType(String code, String message, String detail) {
            this.code = code;
            this.title = message;
            this.detail = detail;
        }
    }

    public String code;
    public String title;
    public String detail;
    public String exceptionMessage;
    public JSONObject additional;

    /**
     * コンストラクタ
     * @param code エラーコード
     * @param title タイトル
     * @param detail 詳細情報
     * @param additional 追加情報
     */
    public AppboxError(String code, String title, String detail, JSONObject additional) {
        // This constructor leaves exceptionMessage null.
        this.code = code;
        this.title = title;
        this.detail = detail;
        this.additional = additional;
    }

    /**
     * コンストラクタ
     * @param type エラー種別
     * @param additional 追加情報
     * @param exceptionMessage 例外メッセージ
     */
    public AppboxError(AppboxError.ErrorType type, JSONObject additional, String exceptionMessage) {
        this.code = type.code;
        this.title = type.title;
        this.detail = type.detail;
        this.additional = additional;
        this.exceptionMessage = exceptionMessage;
    }
}
