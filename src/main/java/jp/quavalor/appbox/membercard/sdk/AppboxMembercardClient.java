/*
 * Static entry points for the member card API: each method wraps its arguments in a request object
 * and hands it, with the caller's callback, to AppboxClient.execute. getBarcode adds a file cache
 * in front of that path. It looks for a stored image under the app's files directory and answers
 * from it directly. Otherwise it issues a BarcodeRequest whose result goes through
 * BarcodeImageSavingCallback together with the BarcodeImageManager describing the image.
 */
package jp.quavalor.appbox.membercard.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.Map;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.net.AppboxClient;
import jp.quavalor.appbox.membercard.sdk.manager.BarcodeImageManager;
import jp.quavalor.appbox.membercard.sdk.manager.BarcodeImageSavingCallback;
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercardApplicationTokenResponse;
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercardAuthenticationResponse;
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercardBarcodeResponse;
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercardMenuResponse;
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercardResponse;
import jp.quavalor.appbox.membercard.sdk.net.ApplicationTokenRequest;
import jp.quavalor.appbox.membercard.sdk.net.AuthenticationRequest;
import jp.quavalor.appbox.membercard.sdk.net.BarcodeRequest;
import jp.quavalor.appbox.membercard.sdk.net.MembercardRequest;
import jp.quavalor.appbox.membercard.sdk.net.MenuRequest;

/**
 * メンバーズカードAPIを利用するクライアントクラスです。
 */
public final class AppboxMembercardClient {

    /**
     * SDKバージョンを返します。
     * @return SDKバージョン
     */
    public static String getSdkVersion() {
        return "2.0.0";
    }

    /**
     * アプリケーショントークンを取得する
     * 正常時は{@link AppboxMembercardApplicationTokenResponse}が戻ります。
     */
    public static void getApplicationToken(
            @NonNull final Context context,
            @NonNull final AppboxAsyncCallback<AppboxMembercardApplicationTokenResponse> callback
    ) {
        AppboxClient.execute(new ApplicationTokenRequest(context), callback);
    }

    public static void authenticate(
            @NonNull final Context context,
            final Map<String, String> params,
            @NonNull final Map<String, String> headers,
            @NonNull final String screenId,
            @NonNull final AppboxAsyncCallback<AppboxMembercardAuthenticationResponse> callback
    ) {
        AppboxClient.execute(new AuthenticationRequest(context, params, headers, screenId), callback);
    }

    public static void getMembercardMenu(
            @NonNull final Context context,
            @NonNull final AppboxAsyncCallback<AppboxMembercardMenuResponse> callback
    ) {
        AppboxClient.execute(new MenuRequest(context), callback);
    }

    public static void getMembercard(
            @NonNull final Context context,
            final Map<String, String> headers,
            @NonNull final AppboxAsyncCallback<AppboxMembercardResponse> callback
    ) {
        AppboxClient.execute(new MembercardRequest(context, headers), callback);
    }

    public static void getBarcode(
            @NonNull Context context,
            @NonNull String url,
            int width,
            int height,
            @NonNull String type,
            @NonNull AppboxMembercardBarcodeImageFormat barcodeImageFormat,
            @NonNull AppboxAsyncCallback<AppboxMembercardBarcodeResponse> callback
    ) {
        // The manager holds the context, size and image format; its fields, not the raw arguments,
        // name the cache file below.
        final BarcodeImageManager request = new BarcodeImageManager(context, url, width, height, barcodeImageFormat);

        File membercardDir = new File(request.context.getFilesDir(), "membercard");
        // mkdir creates a single level, so the parent membercard directory is made first; the
        // boolean results are not checked.
        if (!membercardDir.exists()) membercardDir.mkdir();
        File barcodeImageDir = new File(membercardDir, "barcode_images");
        if (!barcodeImageDir.exists()) barcodeImageDir.mkdir();

        // The name joins the manager's type, width and height with underscores and appends the
        // format's extension, so a type X at 300 by 120 maps to X_300_120 followed by a dot and
        // that extension; each size gets its own file.
        String fileName = TextUtils.join("_", new String[] {
                request.type, String.valueOf(request.width), String.valueOf(request.height)
        }) + "." + request.barcodeFormat.toFileExtension();

        File barcodeImageFile = new File(barcodeImageDir, fileName);
        Bitmap bitmap = null;
        if (barcodeImageFile.exists()) {
            // decodeFile returns null for an unreadable file, which sends a corrupt cache entry
            // down the network path as well.
            bitmap = BitmapFactory.decodeFile(barcodeImageFile.getPath());
        }

        if (bitmap == null) {
            String format = barcodeImageFormat.toFileExtension();
            AppboxClient.execute(new BarcodeRequest(context, url, width, height, type, format), new BarcodeImageSavingCallback(request, callback));
        } else {
            // On a cache hit the callback runs synchronously on the calling thread, before
            // getBarcode returns.
            callback.onComplete(new AppboxMembercardBarcodeResponse(bitmap));
        }
    }

}
