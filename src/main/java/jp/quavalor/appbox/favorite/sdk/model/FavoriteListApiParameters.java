/*
 * Parameters for the favorite list request. FavoriteListRequest puts service into the URL path,
 * while limit and offset carry QueryParameter keys for the query string.
 */
package jp.quavalor.appbox.favorite.sdk.model;

import jp.quavalor.appbox.core.sdk.net.BaseRequestParameters;
import jp.quavalor.appbox.core.sdk.net.QueryParameter;

public class FavoriteListApiParameters extends BaseRequestParameters
{
    public static final String PARAM_OBJECT_IDS = "object_ids";

    public String service;

    @QueryParameter("limit")
    public int limit;

    @QueryParameter("offset")
    public int offset;
}
