/*
 * Splits a free-text search string into keywords separated by runs of half-width or full-width
 * spaces.
 */
package jp.quavalor.appbox.content.sdk;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * APIリクエストクエリパラメータの作成に使用するユーティリティクラスです。
 */
public class AppboxContentUtils {
    /**
     * 半角スペース/全角スペースでワードを区切るメソッド
     *
     * @param keywordInput パラメータのキーワードフィールドに加える検索単語
     */
    public static ArrayList<String> toKeywordList(String keywordInput) {
        if(keywordInput == null || keywordInput.isEmpty()) {
            return new ArrayList<>();
        } else {
            String trimmed = keywordInput.trim().replaceAll("^[ 　]+|[ 　]+$", "");
            if (trimmed.isEmpty()) {
                return new ArrayList<>();
            }
            return new ArrayList<>(Arrays.asList(trimmed.split("[ 　]+")));
        }
    }
}
