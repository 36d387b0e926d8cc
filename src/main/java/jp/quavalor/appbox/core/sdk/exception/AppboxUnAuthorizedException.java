package jp.quavalor.appbox.core.sdk.exception;

import java.io.IOException;

/**
 * 認証エラーの場合に発生する Expception.
 *
 */
public class AppboxUnAuthorizedException extends IOException {
}
