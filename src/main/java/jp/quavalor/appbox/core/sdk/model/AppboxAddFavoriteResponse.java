package jp.quavalor.appbox.core.sdk.model;

/**
 * お気に入り登録APIのレスポンス形式
 */
public class AppboxAddFavoriteResponse {

    // お気に入りのためレスポンスは無し

}
