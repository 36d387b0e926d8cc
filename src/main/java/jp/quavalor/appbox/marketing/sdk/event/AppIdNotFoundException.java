/*
 * Checked exception carrying a fixed message that the AppboxAppId is missing.
 */
package jp.quavalor.appbox.marketing.sdk.event;

public class AppIdNotFoundException extends Exception {
	public AppIdNotFoundException() {
		super("AppboxAppId が見つかりません");
	}
}
