/*
 * Fetches the list of published layouts with a GET and parses the body into an
 * AppboxPublishedLayoutListResponse. The response holds the paging values and one
 * AppboxPublishedLayout per array entry, each built by PublishedLayoutParser.
 */
package jp.quavalor.appbox.telretor.sdk.net;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayout;
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutListResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PUBLISHED LAYOUT LIST GETリクエストの制御クラス。
 */
public final class PublishedLayoutListRequest extends BaseApiRequest
{
    /**
     * コンストラクタ。リクエストURLの初期化を行う。
     *
     * @param context Activity/Serviceなどの親Context
     */
    public PublishedLayoutListRequest(final Context context)
    {
        super(context);

        this.mUrl = "https://telretor.{appbox-api-domain}/capi/v1/published_layouts";
    }

    @Override
    public final String onExecute() throws IOException
    {
        return this.get();
    }

    @Override
    public final Object onParseJson(final Context context, final String jsonStr) throws JSONException
    {
        // Layout listのパース
        final AppboxPublishedLayoutListResponse response = new AppboxPublishedLayoutListResponse();
        final JSONObject jo = new JSONObject(jsonStr);
        // offset and limit are mandatory: getInt throws JSONException if either is absent, which
        // fails the whole parse.
        response.offset = jo.getInt("offset");
        response.limit = jo.getInt("limit");

        ArrayList<AppboxPublishedLayout> publishedLayouts = new ArrayList<>();
        // A missing or JSON-null published_layouts key leaves an empty list rather than null, so
        // callers can iterate publishedLayouts directly.
        if (!jo.isNull("published_layouts"))
        {
            final JSONArray ja = jo.getJSONArray("published_layouts");
            for (int i = 0; i < ja.length(); i++)
            {
                final JSONObject jo2 = ja.getJSONObject(i);
                // Unlike the detail request, this path does not copy screenCode, layoutId or
                // screenPattern from a layout onto its blocks; a single malformed entry throws and
                // discards the entire list.
                final AppboxPublishedLayout layout = PublishedLayoutParser.parseLayout(jo2);
                publishedLayouts.add(layout);
            }
        }
        response.publishedLayouts = publishedLayouts;
        return response;
    }
}
