package jp.quavalor.appbox.marketing.sdk;

/**
 * Build constants of the marketing SDK.
 */
public final class BuildConfig {

    /**
     * The SDK version 2.0.1 (AppboxMarketing.getSdkVersion) as a number.
     */
    public static final int VERSION_CODE = 20001;
}
