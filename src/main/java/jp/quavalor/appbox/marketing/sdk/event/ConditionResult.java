/*
 * Public-field holder for the answer a condition-match request returns.
 */
package jp.quavalor.appbox.marketing.sdk.event;

public class ConditionResult {
	public String conditionId;
	public String messageId;
	public String deliveryId;
	public String action;
	public String htmlString;
}
