/*
 * Fetches a barcode image for a member card code, using the application token stored for the
 * context. The constructor encodes type, size, code and format as query parameters. onExecute
 * loads the image through the inherited getBitmap, and onParseJson ignores its json argument and
 * wraps the loaded bitmap.
 */
package jp.quavalor.appbox.membercard.sdk.net;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import jp.quavalor.appbox.core.sdk.AppboxCoreUtil;
import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercardBarcodeResponse;

public final class BarcodeRequest extends BaseApiRequest {

    public BarcodeRequest(Context context, String type, int width, int height, String code, String format) {
        super(context, AppboxCoreUtil.getApplicationToken(context));
        // Width and height are sent as decimal text, so 300 and 100 give width=300&height=100;
        // Uri.Builder encodes each value.
        mUrl = Uri.parse("https://membercard.{appbox-api-domain}/capi/v1/membercard/code").buildUpon()
                .appendQueryParameter("type", type)
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .appendQueryParameter("code", code)
                .appendQueryParameter("format", format)
                .build().toString();
    }

    @Override
    public final String onExecute() throws IOException {
        return getBitmap();
    }

    @Override
    public final Object onParseJson(Context context, String json) {
        return new AppboxMembercardBarcodeResponse(getLoadedBitmap());
    }
}
