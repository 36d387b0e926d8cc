/*
 * One page of tutorials from TutorialListRequest; total, offset and limit are copied as the server
 * sends them.
 */
package jp.quavalor.appbox.startup.sdk.model;

import java.util.ArrayList;

public class AppboxStartupTutorialListResponse {

    /**
     * チュートリアル配列
     */
    public ArrayList<AppboxStartupTutorial> tutorials;

    /**
     * PageControlを表示するかどうか
     */
    public boolean isIndicatorEnabled;

    /**
     * チュートリアルが作成された個数の合計
     */
    public int total;

    /**
     * パラメータのoffset
     */
    public int offset;

    /**
     * パラメータのlimit
     */
    public int limit;
}
