/*
 * Provides favorite section fragments through one shared manager that hands the work to a
 * replaceable navigator. The static getSectionFragment goes through getInstance, so it uses
 * whichever navigator was last installed with setUiNavigator, or else the default one made in the
 * constructor.
 */
package jp.quavalor.appbox.favorite.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * AppBox Favorite観連のUIを制御します。単一コンポーネントのみ持ちます。
 */
public class AppboxFavoriteUiManager {

    /**
     * {@link AppboxFavoriteUiManager}のインスタンス。
     * */
    private static AppboxFavoriteUiManager instance;

    /**
     * {@link AppboxFavoriteUiNavigator}のインスタンス。
     * */
    private AppboxFavoriteUiNavigator uiNavigator;

    private AppboxFavoriteUiManager() {
        this.uiNavigator = new AppboxFavoriteUiNavigator();
    }

    /**
     * {@link AppboxFavoriteUiManager}のインスタンスを取得します。
     *
     * @return {@link AppboxFavoriteUiManager}インスタンス介
     * */
    @NonNull
    public static AppboxFavoriteUiManager getInstance() {
        // The manager is created on the first call only, and later calls return that same object.
        if (instance == null) {
            instance = new AppboxFavoriteUiManager();
        }
        return instance;
    }

    /**
     * お気に入りのスクリプトごとのフラグメントを取得します。
     *
     * @param keys スクリプトキー
     * @param favoriteId お気に入りID
     * @return フラグメント
     * */
    @NonNull
    public static Fragment getSectionFragment(@NonNull String keys, int favoriteId) {
        return getInstance().uiNavigator.getFavoriteSectionFragment(keys, favoriteId);
    }

    /**
     * {@link AppboxFavoriteUiNavigator}を指定のインスタンスに変更します。
     *
     * @param uiNavigator {@link AppboxFavoriteUiNavigator}
     * */
    public void setUiNavigator(@NonNull AppboxFavoriteUiNavigator uiNavigator) {
        // Because the manager is shared, the new navigator serves every later getSectionFragment
        // call.
        this.uiNavigator = uiNavigator;
    }
}
