/*
 * Wraps the list of common items from the shared list API; it stays null until set.
 */
package jp.quavalor.appbox.core.sdk.model;

import java.util.ArrayList;

/**
 * SDK用の共通一覧取得API
 */
public class AppboxCommonListResponse {
    public ArrayList<AppboxCommonListItem> commonList;

    public AppboxCommonListResponse() {

    }
}
