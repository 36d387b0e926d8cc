package jp.quavalor.appbox.core.sdk.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * フィールドにクエリ文字列のパラメータ名を付ける
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface QueryParameter {

    /**
     * @return パラメータ名
     */
    String value();
}
