/*
 * A plain data row for the store search screen: itemType picks which of the public field groups a
 * row uses, and a group a row does not use stays null because nothing sets it.
 */
package jp.quavalor.appbox.store.sdk.model;

import jp.quavalor.appbox.store.sdk.entity.AppboxStoreSearchHistory;

/**
 * 店舗検索画面の表示用データ
 */
public class AppboxStoreSearchItem {
	public enum ItemType {
		KEYWORD,       //! 入力ボックスとボタン
		SELECT_CITY,   //! 都道府県・市区町村選択ボタン
		HISTORY_LABEL, //! 履歴ラベル
		HISTORY,       //! 検索履歴
	}
	public ItemType itemType;

	public AppboxStoreSearchHistory.Type searchType;

	// 検索ワード入力を行うアイテムの場合
	public String keyword;

	// 都道府県・市区町村の選択を行うアイテムの場合
	public String prefectureCode;
	public String prefectureName;
	public String cityCode;
	public String cityName;

	// 履歴ラベルを表すアイテムの場合
	public String label;
}
