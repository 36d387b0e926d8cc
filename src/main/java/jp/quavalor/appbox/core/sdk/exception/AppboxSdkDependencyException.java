/*
 * Unchecked error raised when a required SDK cannot be found; the %S format puts the given name in
 * upper case.
 */
package jp.quavalor.appbox.core.sdk.exception;

public class AppboxSdkDependencyException extends RuntimeException {

    public AppboxSdkDependencyException(String sdkName) {
        this(sdkName, null);
    }
    public AppboxSdkDependencyException(String sdkName, Throwable cause) {
        super(String.format("%S SDK がみつかりません。SDK の依存関係を確認してください。", sdkName), cause);
    }

}
