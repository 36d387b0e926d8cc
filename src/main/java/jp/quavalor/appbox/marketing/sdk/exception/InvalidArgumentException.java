/*
 * Checked exception for an argument that was rejected, built from either a message or a wrapped
 * cause.
 */
package jp.quavalor.appbox.marketing.sdk.exception;

/**
 * 指定された引数が不正な場合に投げられる例外です。
 */
public class InvalidArgumentException extends Exception {

    public InvalidArgumentException(String message) {
        super(message);
    }

    public InvalidArgumentException(Throwable e) {
        super(e);
    }
}
