/*
 * Holds the filters and paging values for a content list query. Each field's QueryParameter
 * annotation names the key under which ContentListRequest sends it, via toQueryList.
 */
package jp.quavalor.appbox.content.sdk.model;

import java.util.List;

import jp.quavalor.appbox.core.sdk.net.BaseRequestParameters;
import jp.quavalor.appbox.core.sdk.net.QueryParameter;

@SuppressWarnings("unused")
public class ContentListApiRequestParameters extends BaseRequestParameters {

    @QueryParameter("ids")
    public List<Integer> ids;

    @QueryParameter("category_ids")
    public List<Integer> categoryIds;

    @QueryParameter("words")
    public List<String> words;

    @QueryParameter("offset")
    public int offset;

    @QueryParameter("limit")
    public int limit;
}
