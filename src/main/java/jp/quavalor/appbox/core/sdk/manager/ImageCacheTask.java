/*
 * Downloads the image at url into the app cache directory, then decodes it into a Bitmap for the
 * callback. doInBackground streams the URL content into a file whose name is the URL with each ':'
 * and '/' replaced by '_'. onPostExecute builds the same name again to find that file, so both
 * places must keep the same mapping. Fetch, write and close failures go to onError as UnKnownError
 * and make the result null. The callback is used without a null check.
 */
package jp.quavalor.appbox.core.sdk.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncTask;
import jp.quavalor.appbox.core.sdk.model.AppboxError;

public final class ImageCacheTask implements AppboxAsyncTask.ApiListener {

    public final String url;
    public final Context context;
    public final AppboxAsyncCallback callback;

    public ImageCacheTask(Context context, String url, AppboxAsyncCallback callback) {
        this.url      = url;
        this.context  = context;
        this.callback = callback;
    }

    @Override
    public final String doInBackground() {
        InputStream  stream = null;
        OutputStream output = null;
        String result = "ok";
        try {
            stream = (InputStream) new URL(url).getContent();
            // URL の ":" と "/" を "_" に置き換えてキャッシュファイル名とする.
            File file = new File(context.getCacheDir(), url.replaceAll("[:/]", "_"));
            output = new FileOutputStream(file);
            // Reads in 4096-byte chunks and writes only bytesRead bytes, because the last read is
            // usually shorter than the buffer.
            byte[] buffer = new byte[4096];
            int bytesRead = 0;
            while (-1 != (bytesRead = stream.read(buffer))) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            callback.onError(new AppboxError(AppboxError.ErrorType.UnKnownError, null, e.getMessage()));
            // The finally block still runs after this return, so a close failure here can send a
            // second onError.
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // A close failure turns an otherwise complete download into a null result,
                    // even though the bytes may already be in the file.
                    result = null;
                    callback.onError(new AppboxError(AppboxError.ErrorType.UnKnownError, null, e.getMessage()));
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    result = null;
                    callback.onError(new AppboxError(AppboxError.ErrorType.UnKnownError, null, e.getMessage()));
                }
            }
        }
        return result;
    }

    @Override
    public final void onPostExecute(String result) {
        File file = new File(context.getCacheDir(), url.replaceAll("[:/]", "_"));
        Bitmap bitmap = null;
        // A failed download or close returns null above, after onError, so this does not run. If
        // no file exists, onComplete receives null.
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getPath());
        }
        callback.onComplete(bitmap);
    }

}
