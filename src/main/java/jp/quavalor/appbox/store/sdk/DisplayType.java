/*
 * Enumerates three display types; @Keep keeps them from being stripped by code shrinking.
 */
package jp.quavalor.appbox.store.sdk;

import androidx.annotation.Keep;

/**
 * 表示タイプ列挙型.
 */
@Keep
public enum DisplayType {
	URL,
	SCREEN,
	NONE
}
