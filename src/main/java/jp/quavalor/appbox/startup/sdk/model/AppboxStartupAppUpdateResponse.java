/*
 * Plain holder for the update notice that AppUpdateRequest parses; every field is required there,
 * and isForceUpdate is read from force_flag.
 */
package jp.quavalor.appbox.startup.sdk.model;

public class AppboxStartupAppUpdateResponse {
    /**
     * バージョン
     */
    public String version;

    /**
     * 通知メッセージ
     */
    public String message;

    /**
     * URL
     */
    public String url;

    /**
     * 強制アップデートフラグ
     */
    public boolean isForceUpdate;

    /**
     * OKボタン
     */
    public String okLabel;

    /**
     * SKIPボタン
     */
    public String skipLabel;
}
