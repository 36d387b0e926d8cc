/*
 * Fixes android.util.Pair to a String first and an Object second.
 */
package jp.quavalor.appbox.marketing.sdk.common;

import android.util.Pair;

public class StringObjectPair extends Pair<String, Object> {
	public StringObjectPair(String s, Object o) {
		super(s, o);
	}
}
