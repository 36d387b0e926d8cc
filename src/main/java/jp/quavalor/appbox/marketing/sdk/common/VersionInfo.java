package jp.quavalor.appbox.marketing.sdk.common;

import jp.quavalor.appbox.marketing.sdk.BuildConfig;

/**
 * バージョン。
 */
public final class VersionInfo {

    /**
     * ビルドバージョン。
     */
    public static final int SDK_VERSION = BuildConfig.VERSION_CODE;
}
