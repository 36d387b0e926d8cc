/*
 * Kinds of layout block: static, dynamic, member card and carousel, with NONE for irregular cases.
 */
package jp.quavalor.appbox.telretor.sdk;

import androidx.annotation.Keep;

@Keep
public enum BlockKind {

    /**
     * 静的情報
     */
    STATIC,

    /**
     * 動的情報
     */
    DYNAMIC,

    /**
     * MemberCard
     */
    MEMBERCARD,

    /**
     * カルーセル
     */
    CAROUSEL,

    /**
     * イレギュラー対応用
     */
    NONE
}
