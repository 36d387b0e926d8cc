package jp.quavalor.appbox.marketing.sdk;

/**
 * <p>This is the enum for Privacy Control's status.</p>
 *
 */
public enum AppboxPrivacyControlStatus {
	/* Privacy control is not yet executed. */
	NotDetermined(0),
	/* Information gathering and service is accepted. */
	Accepted(1),
	/* Either of information gathering or service is refused. */
	Denied(2);
	
	/**
	 * A fixed code for each constant that does not depend on its ordinal().
	 */
	private final int value;
	
	private AppboxPrivacyControlStatus(int value) {
		this.value = value;
	}
	
	/**
	 * Return int value of {@link AppboxPrivacyControlStatus}.
	 * @return The value corresponding to each enum.
	 */
	public int getInt() {
		return value;
	}
}
