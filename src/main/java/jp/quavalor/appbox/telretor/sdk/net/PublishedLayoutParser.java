/*
 * Converts the JSON of a published layout into the AppboxPublishedLayout model tree: the layout,
 * its tabs and blocks, and each block's static, dynamic, member card and carousel objects.
 * parseLayout walks that nesting from the top down and is shared by the list and detail requests,
 * and getNullableString is the common reader for optional text fields. Keys read with getString,
 * getInt, getDouble or getBoolean are required, so one missing value throws JSONException and
 * aborts the whole layout. Absent data comes back in two forms: tabs, blocks, margin and padding
 * become empty, while static_objects, carousel_objects and the single objects stay null.
 */
package jp.quavalor.appbox.telretor.sdk.net;

import java.util.ArrayList;

import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayout;
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutBlock;
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutCarouselObject;
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutDynamicObject;
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutHtml;
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutJson;
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutMemberCardObject;
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutStaticObject;
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutTab;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PublishedLayoutパーサ。
 */
public final class PublishedLayoutParser
{
    /**
     * Returns null in three cases: the key is absent or JSON null, getString throws, or the value
     * is the text "null". For example, {"label":"null"} and {"label":null} both give null, while
     * {"label":"Home"} gives "Home". It never throws, so callers can use it for any optional text.
     */
    public static String getNullableString(final JSONObject jsonObject, final String name)
    {
        if (jsonObject.isNull(name))
        {
            return null;
        }

        String value;
        try
        {
            value = jsonObject.getString(name);
        }
        catch (JSONException e)
        {
            return null;
        }

        // A string "null" is treated the same as a JSON null, so that literal text never reaches
        // the model.
        if ("null".equals(value))
        {
            return null;
        }

        return value;
    }

    /**
     * Each child list is filled before it is assigned to its parent, and nothing is returned until
     * every tab has been parsed. Throws JSONException on the first missing required key.
     */
    public static AppboxPublishedLayout parseLayout(final JSONObject jo) throws JSONException
    {
        final AppboxPublishedLayout l = new AppboxPublishedLayout();

        l.id = jo.getInt("id");
        // is_ab_test and layout_id are the only optional top-level keys and default to false and 0
        // when absent; id, screen_pattern, screen_code, layout_name and layout_json must be
        // present.
        l.isABTest = jo.optBoolean("is_ab_test");
        l.screenPattern = jo.getString("screen_pattern");
        l.screenCode = jo.getString("screen_code");
        l.layoutId = jo.optInt("layout_id");
        l.layoutName = jo.getString("layout_name");

        final AppboxPublishedLayoutJson layoutJson = new AppboxPublishedLayoutJson();
        final JSONObject layoutJo = jo.getJSONObject("layout_json");

        final ArrayList<AppboxPublishedLayoutTab> tabs = new ArrayList<>();
        // A missing or null tabs key yields an empty tab list, never null.
        if (!layoutJo.isNull("tabs"))
        {
            final JSONArray tabsArray = layoutJo.getJSONArray("tabs");

            for (int i = 0; i < tabsArray.length(); i++)
            {
                final JSONObject tabJo = tabsArray.getJSONObject(i);

                final AppboxPublishedLayoutTab tab = new AppboxPublishedLayoutTab();
                tab.label = getNullableString(tabJo, "label");
                tab.layoutKind = getNullableString(tabJo, "layout_kind");

                final ArrayList<AppboxPublishedLayoutBlock> blocks = new ArrayList<>();
                // The same rule applies to blocks: tab.blocks is always a list, possibly empty,
                // and the detail request relies on this when it loops over them.
                if (!tabJo.isNull("blocks"))
                {
                    final JSONArray blocksArray = tabJo.getJSONArray("blocks");

                    for (int j = 0; j < blocksArray.length(); j++)
                    {
                        final AppboxPublishedLayoutBlock block = new AppboxPublishedLayoutBlock();

                        final JSONObject blockJo = blocksArray.getJSONObject(j);
                        // block_kind is required for every block. The object sections below are
                        // each optional and independent, so one block may carry several of them or
                        // none.
                        block.blockKind = blockJo.getString("block_kind");

                        ArrayList<AppboxPublishedLayoutStaticObject> staticObjects = null;
                        // Unlike tabs and blocks, an absent key leaves staticObjects null, while
                        // an empty JSON array gives an empty list, so null and empty mean
                        // different things to code that reads the block.
                        if (!blockJo.isNull("static_objects"))
                        {
                            staticObjects = new ArrayList<>();

                            final JSONArray staticObjectsArray = blockJo.getJSONArray("static_objects");
                            for (int k = 0; k < staticObjectsArray.length(); k++)
                            {
                                final JSONObject staticJo = staticObjectsArray.getJSONObject(k);
                                final AppboxPublishedLayoutStaticObject so = new AppboxPublishedLayoutStaticObject();

                                so.imageUrl = getNullableString(staticJo, "image_url");

                                so.titleText = getNullableString(staticJo, "title_text");

                                so.bodyText = getNullableString(staticJo, "body_text");

                                // publish_start_at and publish_end_at are kept as raw strings; no
                                // date parsing happens here.
                                so.publishStartAt= getNullableString(staticJo, "publish_start_at");

                                so.publishEndAt = getNullableString(staticJo, "publish_end_at");

                                so.action = getNullableString(staticJo, "action");

                                so.actionLinkType = getNullableString(staticJo, "action_link_type");

                                so.actionUrl = getNullableString(staticJo, "action_url");

                                so.columnWidth = getNullableString(staticJo, "column_width");

                                // margin and padding default to zero-length arrays instead of
                                // null. Otherwise every element is copied in order, so [4,8,4,8]
                                // gives {4,8,4,8}, and an element that getInt cannot read as an
                                // int throws.
                                int[] m = new int[0];
                                if (!staticJo.isNull("margin"))
                                {
                                    final JSONArray ma = staticJo.getJSONArray("margin");
                                    m = new int[ma.length()];
                                    for (int n = 0; n < ma.length(); ++n)
                                    {
                                        m[n] = ma.getInt(n);
                                    }
                                }
                                so.margin = m;

                                int[] p = new int[0];
                                if (!staticJo.isNull("padding"))
                                {
                                    final JSONArray pa = staticJo.getJSONArray("padding");
                                    p = new int[pa.length()];
                                    for (int n = 0; n < pa.length(); ++n)
                                    {
                                        p[n] = pa.getInt(n);
                                    }
                                }
                                so.padding = p;

                                // From here the styling values are read with strict getters, so
                                // each of these numeric and boolean keys must be present in every
                                // static object, even when the text fields around them are null.
                                so.cornerRounder = staticJo.getDouble("corner_rounder");

                                so.shadow = staticJo.getInt("shadow");

                                so.backgroundColor = getNullableString(staticJo, "background_color");

                                so.backgroundOpacity = staticJo.getDouble("background_opacity");

                                so.lineColor = getNullableString(staticJo, "line_color");

                                so.lineOpacity = staticJo.getDouble("line_opacity");

                                so.lineWeight = staticJo.getDouble("line_weight");

                                so.imageRate = staticJo.getDouble("image_rate");

                                so.imageRepeat = staticJo.getBoolean("image_repeat");

                                so.imageCornerRounder = staticJo.getDouble("image_corner_rounder");

                                so.titleTextColor = getNullableString(staticJo, "title_text_color");

                                so.titleTextOpacity = staticJo.getDouble("title_text_opacity");

                                so.titleTextBold = staticJo.getBoolean("title_text_bold");

                                so.titleTextSize = staticJo.getInt("title_text_size");

                                so.titleTextAlign = getNullableString(staticJo, "title_text_align");

                                so.bodyTextColor = getNullableString(staticJo, "body_text_color");

                                so.bodyTextOpacity = staticJo.getDouble("body_text_opacity");

                                so.bodyTextBold = staticJo.getBoolean("body_text_bold");

                                so.bodyTextSize = staticJo.getInt("body_text_size");

                                so.bodyTextAlign = getNullableString(staticJo, "body_text_align");

                                so.iconUrl = getNullableString(staticJo, "icon_url");

                                staticObjects.add(so);
                            }
                        }
                        block.staticObjects = staticObjects;

                        // When dynamic_object is present it needs item_count, column_count and
                        // category_id; target and favorite_type may be null.
                        AppboxPublishedLayoutDynamicObject dao = null;
                        if (!blockJo.isNull("dynamic_object"))
                        {
                            final JSONObject dynamicJo = blockJo.getJSONObject("dynamic_object");
                            final AppboxPublishedLayoutDynamicObject d = new AppboxPublishedLayoutDynamicObject();
                            d.target = getNullableString(dynamicJo, "target");
                            d.itemCount = dynamicJo.getInt("item_count");
                            d.columnCount = dynamicJo.getInt("column_count");
                            d.categoryId = dynamicJo.getInt("category_id");
                            d.favoriteType = getNullableString(dynamicJo, "favorite_type");
                            dao = d;
                        }
                        block.dynamicObject = dao;

                        AppboxPublishedLayoutMemberCardObject mcObject = null;
                        if (!blockJo.isNull("membercard_object"))
                        {
                            final JSONObject membercardJo = blockJo.getJSONObject("membercard_object");
                            final AppboxPublishedLayoutMemberCardObject mc = new AppboxPublishedLayoutMemberCardObject();

                            // All five visibility flags are required booleans; only
                            // barcode_standard may be absent.
                            mc.isVisibleBarcode = membercardJo.getBoolean("is_visible_barcode");
                            mc.barcodeStandard = getNullableString(membercardJo, "barcode_standard");
                            mc.isVisibleNumber = membercardJo.getBoolean("is_visible_number");
                            mc.isVisiblePoints = membercardJo.getBoolean("is_visible_points");
                            mc.isVisibleRank = membercardJo.getBoolean("is_visible_rank");
                            mc.isVisibleMenu = membercardJo.getBoolean("is_visible_menu");

                            mcObject = mc;

                        }
                        block.memberCardObject = mcObject;

                        // カルーセル関連
                        ArrayList<AppboxPublishedLayoutCarouselObject> carouselObjects = null;
                        // Carousel objects follow the static-object rule: null when the key is
                        // absent, and a list otherwise.
                        if (!blockJo.isNull("carousel_objects"))
                        {
                            carouselObjects = new ArrayList<>();

                            final JSONArray carouselObjectsArray = blockJo.getJSONArray("carousel_objects");
                            for (int k = 0; k < carouselObjectsArray.length(); k++)
                            {
                                final JSONObject carouselJo = carouselObjectsArray.getJSONObject(k);
                                final AppboxPublishedLayoutCarouselObject co = new AppboxPublishedLayoutCarouselObject();

                                co.titleText = getNullableString(carouselJo, "title_text");

                                co.imageUrl = getNullableString(carouselJo, "image_url");

                                co.action = getNullableString(carouselJo, "action");

                                co.actionLinkType = getNullableString(carouselJo, "action_link_type");

                                co.actionUrl = getNullableString(carouselJo, "action_url");

                                co.titleTextColor = getNullableString(carouselJo, "title_text_color");

                                // As with static objects, the opacities, bold flag and size are
                                // required, while the text, URLs, colors and alignment may be
                                // null.
                                co.titleTextOpacity = carouselJo.getDouble("title_text_opacity");

                                co.titleTextBold = carouselJo.getBoolean("title_text_bold");

                                co.titleTextSize = carouselJo.getInt("title_text_size");

                                co.titleTextAlign = getNullableString(carouselJo, "title_text_align");

                                co.titleTextBackGroundColor = getNullableString(carouselJo, "title_text_background_color");

                                co.titleTextBackgroundOpacity = carouselJo.getDouble("title_text_background_opacity");

                                carouselObjects.add(co);
                            }
                        }
                        block.carouselObjects = carouselObjects;

                        blocks.add(block);
                    }
                }
                tab.blocks = blocks;

                // tab.html is null only when the html key is absent or null. An html object whose
                // url is null still produces a non-null AppboxPublishedLayoutHtml whose url is
                // left unassigned.
                AppboxPublishedLayoutHtml html = null;
                if (!tabJo.isNull("html"))
                {
                    // "html":{"url":null} の場合があるので、nullチェックをする
                    html = new AppboxPublishedLayoutHtml();
                    final JSONObject htmlJo = tabJo.getJSONObject("html");
                    if (!htmlJo.isNull("url"))
                    {
                        html.url = getNullableString(htmlJo, "url");
                    }
                }
                tab.html = html;

                tabs.add(tab);
            }
        }
        // The layout_json wrapper holds only the tab list here; no other key inside layout_json is
        // read.
        layoutJson.tabs = tabs;
        l.layoutJson = layoutJson;

        return l;
    }
}
