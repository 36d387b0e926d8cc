package jp.quavalor.appbox.core.sdk.model;

/**
 * お気に入り取り消しAPIのレスポンス形式
 */
public class AppboxDeleteFavoriteResponse {

    // 削除のためレスポンスは無し

}
