/*
 * Fetches one published layout by id and turns the response body into an
 * AppboxPublishedLayoutDetailResponse. The constructor fixes the request URL, onExecute issues it
 * as a GET through the base class, and onParseJson hands the parsed JSON to PublishedLayoutParser
 * before copying layout-level identifiers onto every block.
 */
package jp.quavalor.appbox.telretor.sdk.net;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayout;
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutBlock;
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutDetailResponse;
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutTab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PUBLISHED LAYOUT DETAIL GETリクエストの制御クラス。
 */
public final class PublishedLayoutDetailRequest extends BaseApiRequest
{
    /**
     * コンストラクタ。リクエストURLの初期化を行う。
     *
     * @param context Activity/Serviceなどの親Context
     * @param publishedLayoutId publishedLayoutId
     */
    public PublishedLayoutDetailRequest(final Context context, final String publishedLayoutId)
    {
        super(context);

        // The %s receives publishedLayoutId verbatim; a null id becomes the text null in the path.
        this.mUrl = String.format("https://telretor.{appbox-api-domain}/capi/v1/published_layouts/%s", publishedLayoutId);
    }

    @Override
    public final String onExecute() throws IOException
    {
        return this.get();
    }

    @Override
    public final Object onParseJson(final Context context, final String jsonStr) throws JSONException
    {
        // Layoutのパース
        final JSONObject jo = new JSONObject(jsonStr);
        // parseLayout throws JSONException when a required key such as id or layout_json is
        // missing, so the copying loop below never sees a partly built layout.
        final AppboxPublishedLayout layout = PublishedLayoutParser.parseLayout(jo);

        // blockにscreenCode/layoutId/screenPatternをセットし直す（detailだけこの形式）
        final List<AppboxPublishedLayoutTab> tabs = layout.layoutJson.tabs;
        // The parser always assigns a non-null list to tabs and to each tab's blocks, so these
        // loops need no null checks; an empty list simply skips.
        for (final AppboxPublishedLayoutTab tab : tabs)
        {
            final List<AppboxPublishedLayoutBlock> blocks = tab.blocks;
            for (final AppboxPublishedLayoutBlock block : blocks)
            {
                block.screenCode = layout.screenCode;
                block.layoutId = layout.layoutId;
                // For layouts that are not A/B tests, each block's screenPattern stays as the
                // parser left it, since the parser never assigns that block field.
                if (layout.isABTest)
                {
                    block.screenPattern = layout.screenPattern;
                }
            }
        }

        return new AppboxPublishedLayoutDetailResponse(layout);
    }
}
