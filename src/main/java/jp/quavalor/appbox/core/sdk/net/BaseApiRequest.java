/*
 * Base for every API request. A subclass sets mUrl and implements onExecute and onParseJson.
 * execute fills the domain placeholder in the URL and then calls onExecute, and parse hands the
 * returned text to onParseJson. The HTTP helpers get, postUrlEncode, postJson, patch and delete
 * each open their connection through openConnection, which adds the shared headers and timeouts.
 * Each one finishes in readResponse, which records the status code, reads the body and
 * disconnects. setIfModifiedSince and putLastModified are empty hooks that subclasses override for
 * conditional requests.
 */
package jp.quavalor.appbox.core.sdk.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import jp.quavalor.appbox.core.sdk.common.AppboxPrefsHelper;
import jp.quavalor.appbox.core.sdk.common.AppboxSdkState;
import jp.quavalor.appbox.core.sdk.exception.AppboxUnAuthorizedException;
import jp.quavalor.appbox.core.sdk.manager.SdkSetup;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIリクエストの基本となるクラスです。
 * このクラスを継承することで簡単にリクエスト用クラスを生成できます。
 * @param <T> レスポンス形式
 */
public abstract class BaseApiRequest<T> {

    /**
     * This is the request URL. It may contain the {appbox-api-domain} placeholder, which execute
     * replaces, so it must be set before execute runs.
     */
    protected String mUrl;

    /**
     * Used for the domain lookup, package info, preferences and user IDs in openConnection, and
     * passed on to onParseJson.
     */
    protected Context mContext;

    /**
     * Sent as the ABX-Application-Token header when non-null; the one-argument constructor leaves
     * it null, so the header is omitted.
     */
    public final String applicationToken;

    /**
     * Both timeouts are in milliseconds, 10 seconds each, and are applied in openConnection.
     */
    protected int mTimeoutConnection = 10 * 1000;
    protected int mTimeoutSocket = 10 * 1000;

    public BaseApiRequest(Context context) {
        this(context, null);
    }

    public BaseApiRequest(Context context, String applicationToken) {
        this.mContext = context;
        this.applicationToken = applicationToken;
    }

    /**
     * Set by getBitmap. It stays null until that method runs, and also when the downloaded stream
     * cannot be decoded.
     */
    public Bitmap loadedBitmap;
    /**
     * Downloads mUrl and decodes it into loadedBitmap instead of returning a body, so the returned
     * string is always empty. It does not pass through readResponse, so responseCode is not
     * updated and a 401 gets no special handling, but the connection is still closed in finally
     * when reading throws.
     */
    public String getBitmap() throws IOException {
        HttpURLConnection connection = openConnection(mUrl);
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Content-Type", "application/json");
        setIfModifiedSince(connection);
        connection.setDoOutput(false);

        try {
            connection.connect();
            InputStream input = connection.getInputStream();
            loadedBitmap = BitmapFactory.decodeStream(input);
            input.close();
        } finally {
            connection.disconnect();
        }
        return "";
    }
    public Bitmap getLoadedBitmap(){
        return loadedBitmap;
    }


    /**
     * リクエストを実行する処理を行います。
     * ※内部向けメソッド
     *
     * @return レスポンス
     */
    public String execute() throws IOException {
        // Rewrites mUrl in place. Once the placeholder is gone, later calls find nothing to
        // replace, so a second execute sends the same URL.
        mUrl = mUrl.replace(
                "{appbox-api-domain}",
                SdkSetup.getDomain(mContext)
        );
        return onExecute();
    }

    /**
     * レスポンスをパースします。
     *
     * @param responseText レスポンスとして受け取ったテキスト
     * @return レスポンス形式のデータモデル
     */
    public T parse(final String responseText) throws JSONException {
        // Parses with the request's own Context; a JSONException from the subclass passes straight
        // to the caller.
        return onParseJson(mContext, responseText);
    }

    /**
     * APIリクエストの実行処理です。
     *
     * @return レスポンスとして受け取ったテキスト
     * @throws IOException ネットワーク等での通信失敗
     */
    public abstract String onExecute() throws IOException;

    /**
     * レスポンスをパースする処理を行います。
     * ※内部向けメソッド
     *
     * @param context Context
     * @param responseText レスポンスとして受け取ったテキスト
     * @return レスポンス形式のモデルクラス
     */
    public abstract T onParseJson(final Context context, final String responseText) throws JSONException;

    /**
     * HttpURLConnection に一般的HTTPヘッダをセットして返します。
     * 子クラスのメソッドをこのメソッド経由で使用することで個別にヘッダ付与する必要をなくします。
     *
     * @param url URL
     * @return HttpURLConnection
     * @throws IOException 入出力エラー
     */
    public final HttpURLConnection openConnection(String url) throws IOException {

        // These values build the User-Agent. For a package p at version v on model M with OS
        // release R, the header is p/v (APPBOX Core SDK Android/2.0.0) M;Android/R.
        final String serverName = "Android";
        final String sdkVersion = "2.0.0";
        final String deviceName = Build.MODEL;
        final String deviceVersion = Build.VERSION.RELEASE;

        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        String packageName = mContext.getPackageName();
        // This value is kept when the package lookup throws NameNotFoundException. versionName
        // itself may also be null, which String.format prints as null.
        String appVersion = "UnknownVersion";
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        con.setRequestProperty(
                "User-Agent",
                String.format(
                        "%s/%s (APPBOX Core SDK %s/%s) %s;%s/%s",
                        packageName, appVersion,
                        serverName, sdkVersion,
                        deviceName,
                        serverName, deviceVersion
                )
        );

        con.setRequestProperty("Accept-Charset", "UTF-8");

        // テナント識別用ヘッダ
        final String appId = AppboxSdkState.getInstance().appId;
        // Only a null app ID leaves out the tenant header; an empty string is still sent.
        if (appId != null) {
            con.setRequestProperty("ABX-Tenant-UID", appId);
        }

        // The host name decides where the user ID comes from. A host with at least three labels
        // whose first label is users, such as users.example.com, counts as a users API. Any other
        // host, including a two-label one like users.com or a URL with no host, does not.
        String host = Uri.parse(url).getHost();
        String[] hosts = (host == null) ? null : host.split("\\.");
        final boolean usersApi = hosts != null && hosts.length > 2 && "users".equals(hosts[0]);

        // ユーザー識別用ヘッダ
        final String userUid;
        if (usersApi) {
            // For the users API, a privacy-control denial suppresses the user ID. Otherwise the ID
            // is read from the app's private preferences, and any read error, such as a value
            // stored with another type, counts as no ID.
            if (AppboxMarketing.checkPrivacyControlDenied(mContext)) {
                userUid = null;
            } else {
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("jp.quavalor.appbox_prefs", Context.MODE_PRIVATE);
                String uid;
                try {
                    uid = sharedPreferences.getString("appbox_user_id", null);
                } catch (Exception e) {
                    uid = null;
                }
                userUid = uid;
            }
        } else {
            // Other hosts get the temporary user ID from AppboxPrefsHelper, and this branch has no
            // privacy check.
            userUid = AppboxPrefsHelper.getUserTempId(mContext);
        }
        // A null ID from any branch leaves the ABX-User-UID header out.
        if (userUid != null) {
            con.setRequestProperty("ABX-User-UID", userUid);
        }

        if (applicationToken != null) {
            con.setRequestProperty("ABX-Application-Token", applicationToken);
        }

        // タイムアウトの設定
        con.setConnectTimeout(mTimeoutConnection);
        con.setReadTimeout(mTimeoutSocket);
        // With caching off, each request goes to the network; conditional requests depend on the
        // setIfModifiedSince hook instead.
        con.setUseCaches(false);

        return con;
    }

    /**
     * GET データ取得を行います。
     *
     * @return レスポンスボディ
     * @throws IOException 入出力エラー
     */
    public String get() throws IOException {
        // リクエスト
        HttpURLConnection con = openConnection(mUrl);
        // メソッド
        con.setRequestMethod("GET");
        // ヘッダ
        con.setRequestProperty("Content-Type", "application/json");
        // キャッシュ／プロキシ
        setIfModifiedSince(con);
        // 送信
        con.setDoOutput(false);
        // 接続
        con.connect();
        // 結果
        return readResponse(con);
    }

    /**
     * POST url-encoded データ作成を行います。
     *
     * @param query Query
     * @return レスポンスボディ
     * @throws IOException 入出力エラー
     */
    public String postUrlEncode(Map<String, String> query) throws IOException {

        // url encoded
        Uri.Builder b = new Uri.Builder();
        // appendQueryParameter encodes each key and value once.
        for (Map.Entry<String, String> e : query.entrySet()) {
            b.appendQueryParameter(
                    e.getKey(),
                    e.getValue()
            );
        }
        // The built URI holds only a query, so its string form is like ?a=1&b=x%20y, and removing
        // ? leaves the form body a=1&b=x%20y. An encoded value carries ? as %3F, so only the
        // leading ? is present to remove.
        String paramString = b.build().toString().replace("?", "");

        // リクエスト
        HttpURLConnection con = openConnection(mUrl);
        // メソッド
        con.setRequestMethod("POST");
        // ヘッダ
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // キャッシュ／プロキシ
        setIfModifiedSince(con);
        // 送信
        con.setDoOutput(true);
        // 接続
        try {
            // Writing the body starts the request. On a write failure, the connection is closed
            // here before the exception is rethrown, because readResponse, which would otherwise
            // disconnect it, is never reached.
            OutputStream out = new BufferedOutputStream(con.getOutputStream());
            BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            if (paramString != null) {
                wr.write(paramString);
            }
            wr.close();
            out.close();
        } catch (IOException e) {
            con.disconnect();
            throw e;
        }
        // 結果
        return readResponse(con);
    }

    /**
     * POST url-encoded データ作成を行います。
     *
     * @param paramString Param String
     * @return レスポンスボディ
     * @throws IOException 入出力エラー
     */
    public String postUrlEncode(String paramString) throws IOException {

        // リクエスト
        HttpURLConnection con = openConnection(mUrl);
        // メソッド
        con.setRequestMethod("POST");
        // ヘッダ
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // キャッシュ／プロキシ
        setIfModifiedSince(con);
        // 送信
        con.setDoOutput(true);
        // 接続
        try {
            OutputStream out = new BufferedOutputStream(con.getOutputStream());
            BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            // The caller's string is sent as given, so it must already be form-encoded; a null
            // string sends an empty POST body.
            if (paramString != null) {
                wr.write(paramString);
            }
            wr.close();
            out.close();
        } catch (IOException e) {
            con.disconnect();
            throw e;
        }
        // 結果
        return readResponse(con);
    }

    /**
     * POST json データ作成を行います。
     *
     * @param json Json
     * @return レスポンスボディ
     * @throws IOException 入出力エラー
     */
    public String postJson(JSONObject json) throws IOException {
        // リクエスト
        HttpURLConnection con = openConnection(mUrl);
        // メソッド
        con.setRequestMethod("POST");
        // ヘッダ
        con.setRequestProperty("Content-Type", "application/json");
        // キャッシュ／プロキシ
        setIfModifiedSince(con);
        // 送信
        con.setDoOutput(true);
        // 接続
        try {
            OutputStream out = new BufferedOutputStream(con.getOutputStream());
            BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            // A null json sends an empty body; otherwise the object's compact toString form is
            // written as UTF-8.
            if (json != null) {
                wr.write(json.toString());
            }
            wr.close();
            out.close();
        } catch (IOException e) {
            con.disconnect();
            throw e;
        }
        // 結果
        return readResponse(con);
    }

    /**
     * PATCH json データ作成を行います。
     * @param json Json
     * @return レスポンスボディ
     * @throws IOException 入出力エラー
     */
    public String patch(JSONObject json) throws IOException {
        // リクエスト
        HttpURLConnection con = openConnection(mUrl);
        // メソッド
        con.setRequestMethod("PATCH");
        // ヘッダ
        con.setRequestProperty("Content-Type", "application/json");
        // キャッシュ／プロキシ
        setIfModifiedSince(con);
        // 送信
        con.setDoOutput(true);
        // 接続
        try {
            OutputStream out = new BufferedOutputStream(con.getOutputStream());
            BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            // The body rules are the same as in postJson; only the HTTP method differs.
            if (json != null) {
                wr.write(json.toString());
            }
            wr.close();
            out.close();
        } catch (IOException e) {
            con.disconnect();
            throw e;
        }
        // 結果
        return readResponse(con);
    }

    /**
     * DELETE データ削除を行います。
     * @return Response String
     * @throws IOException 入出力エラー
     */
    public String delete() throws IOException {
        // リクエスト
        HttpURLConnection con = openConnection(mUrl);
        // メソッド
        con.setRequestMethod("DELETE");
        // ヘッダ
        con.setRequestProperty("Content-Type", "application/json");
        // キャッシュ／プロキシ
        setIfModifiedSince(con);
        // 送信
        con.setDoOutput(false);
        // 接続
        con.connect();
        // 結果
        return readResponse(con);
    }

    /**
     * 接続してレスポンスを読み込んで返します
     *
     * @param con HttpUrlConnection
     * @return 読み込んだレスポンスを String に格納した値（304 の場合は null）
     * @throws IOException 入出力エラー
     */
    public final String readResponse(HttpURLConnection con) throws IOException {
        String responseBody = null;

        try {
            // getResponseCode sends the request if it has not been sent and reads the status.
            // responseCode is stored before the branches, so it is recorded for 401 and 304 too.
            con.getResponseCode();
            this.responseCode = con.getResponseCode();

            // Only 200 triggers putLastModified. A 401 becomes AppboxUnAuthorizedException, and a
            // 304 returns null, with the finally block still disconnecting. Other codes fall
            // through to getInputStream, which throws IOException for error statuses and so leads
            // into the catch.
            if (con.getResponseCode() == 200) {
                putLastModified(con);
            } else if (con.getResponseCode() == 401) {
                throw new AppboxUnAuthorizedException();
            } else if (con.getResponseCode() == 304) {
                return null;
            }

            InputStream input = con.getInputStream();
            BufferedInputStream bufferedIn = new BufferedInputStream(input);
            StringBuilder sb = new StringBuilder();

            String line;

            // readLine drops line breaks, so a multi-line body is joined without separators; the
            // bytes are decoded with the default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(bufferedIn));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            // The replacement that follows acts on the four-character text backslash r backslash
            // n, as written inside JSON strings, and turns it into backslash n. Parsed strings
            // then hold a bare newline instead of a CR-LF pair.
            responseBody = sb.toString();
            // String 文字列を置換して、 "\r\n" を "\n" に変換する
            responseBody = responseBody.replace("\\r\\n", "\\n");
        } catch (IOException e) {
            // AppboxUnAuthorizedException is an IOException subtype, so this catch sees it. It is
            // rethrown at once, so a 401 never falls back to the error body.
            if (e instanceof AppboxUnAuthorizedException) throw e;
            // For error statuses the body comes from getErrorStream and is returned like a normal
            // response, so callers must check responseCode to tell errors apart. Even an empty
            // error body returns an empty string; the original exception is rethrown only when
            // there is no error stream.
            InputStream input = con.getErrorStream();
            if (input != null) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(input));

                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                responseBody = sb.toString();
                // String 文字列を置換して、 "\r\n" を "\n" に変換する
                responseBody = responseBody.replace("\\r\\n", "\\n");
            }
            if (responseBody != null) {
                return responseBody;
            }

            throw e;

        } finally {
            // Runs on every path, including the 304 return and rethrown exceptions, so the
            // connection passed in is always closed once this method returns or throws.
            con.disconnect();
        }

        return responseBody;
    }

    /**
     * リクエストに If-Modified-Since を付与する場合にこのメソッドをOverrideします。
     * @param con HttpURLConnection
     */
    public void setIfModifiedSince(HttpURLConnection con) {
    }

    /**
     * レスポンスコード200の時に呼ばれます。Last-Modified を保存する場合にこのメソッドをOverrideします。
     * @param con HttpURLConnection
     */
    public void putLastModified(HttpURLConnection con) {
    }

    /**
     * A URL set here after execute has run may still contain the placeholder, and only a later
     * execute fills it in.
     */
    public void setUrl(String url)
    {
        mUrl = url;
    }

    public String getUrl()
    {
        return mUrl;
    }

    /**
     * Holds the last status seen by readResponse. It is 0 until a response is read, and getBitmap
     * never updates it.
     */
    public int responseCode = 0;
    public int getResponseCode(){
        return responseCode;
    }
}
