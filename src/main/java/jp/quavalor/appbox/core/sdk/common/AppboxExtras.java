/*
 * Keeps one Bundle in a static field shared across the process.
 */
package jp.quavalor.appbox.core.sdk.common;

import android.os.Bundle;

public final class AppboxExtras {
    public static Bundle bundle;
}
