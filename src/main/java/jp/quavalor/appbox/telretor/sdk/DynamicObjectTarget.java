/*
 * Content targets for dynamic objects, with NONE meaning no target.
 */
package jp.quavalor.appbox.telretor.sdk;

import androidx.annotation.Keep;

@Keep
public enum DynamicObjectTarget {
    NEWS,
    CATALOG,
    FAVORITE,
    COUPON,
    INFORMATION,
    NONE
}
