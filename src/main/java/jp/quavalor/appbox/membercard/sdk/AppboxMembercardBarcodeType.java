/*
 * Lists the barcode symbologies a member card can use: QR, CODE128 and CODABAR.
 */
package jp.quavalor.appbox.membercard.sdk;

/**
 * バーコードの種類
 */
public enum AppboxMembercardBarcodeType {

    /**
     * QRコード
     */
    QR,

    /**
     * CODE128
     */
    CODE128,

    /**
     * NW7
     */
    CODABAR;

    AppboxMembercardBarcodeType(){
    }
}
