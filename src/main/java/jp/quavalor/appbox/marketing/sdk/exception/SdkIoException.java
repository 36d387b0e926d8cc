/*
 * IOException subtype for SDK input/output failures, so callers that catch IOException also catch
 * it.
 */
package jp.quavalor.appbox.marketing.sdk.exception;

import java.io.IOException;

/**
 * SDKの入出力処理でエラーがあった時に投げられる例外です。
 */
public class SdkIoException extends IOException {

    public SdkIoException(String message) {
        super(message);
    }

    public SdkIoException(Throwable e) {
        super(e);
    }
}
