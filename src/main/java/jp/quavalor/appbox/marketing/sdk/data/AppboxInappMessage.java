/*
 * Public-field holder for an HTML string and three identifier strings, with no logic.
 */
package jp.quavalor.appbox.marketing.sdk.data;

/**
 * アプリ内メッセージの内部表現
 */
public class AppboxInappMessage {

    public String htmlString;

    public String messageId;

    public String conditionId;

    public String deliveryId;

}
