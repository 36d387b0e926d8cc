/*
 * Name/value Pair; getValue maps a null value to an empty string, while getName returns the name
 * unchanged, possibly null.
 */
package jp.quavalor.appbox.marketing.sdk.data;

import android.util.Pair;

public class AppboxEventItem extends Pair<String, String> {

    public AppboxEventItem(String name, String value) {
        super(name, value);
    }

    public String getName() {
        return first;
    }

    public String getValue() {
        return second == null ? "" : second;
    }

}
