/*
 * Wraps the barcode image bitmap that BarcodeRequest loaded, so it can be returned to callers.
 */
package jp.quavalor.appbox.membercard.sdk.model;

import android.graphics.Bitmap;

public class AppboxMembercardBarcodeResponse {

    public Bitmap imageBitmap;

    public AppboxMembercardBarcodeResponse(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }
}
