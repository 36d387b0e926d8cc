/*
 * Public-field message record: numeric id and times, text and type strings, and read, visible and
 * test flags; no logic.
 */
package jp.quavalor.appbox.marketing.sdk.data;

/**
 * プッシュ通知データ
 */
public class AppboxMessage {

    public long id;

    public String title;

    public String content;

    public long sentTime;

    public String type;

    public String url;

    public String contentType;

    public long created;

    public boolean read;

    public String category;

    public long patternId;

    public boolean visible;

    public boolean test;
}
