package jp.quavalor.appbox.telretor.sdk;

import androidx.annotation.Keep;

/**
 * レイアウトの種別
 * */
@Keep
public enum LayoutKind {

    /**
     * 通常レイアウト
     */
    NORMAL,

    /**
     * HTMLテンプレート
     */
    HTML
}
