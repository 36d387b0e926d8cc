/*
 * Holds the menu entries that MenuRequest parsed, in the order of the reply's menus array.
 */
package jp.quavalor.appbox.membercard.sdk.model;

import java.util.ArrayList;

/**
 * AppboxMembercardMenuResponseクラスです。
 * メニュー情報取得APIからのレスポンスを格納するクラスです。
 */
public class AppboxMembercardMenuResponse {
    public ArrayList<AppboxMembercardMenu> menu;
}
