/*
 * Query parameters for the store list request. Each field carries the query key it is sent under
 * through @QueryParameter.
 */
package jp.quavalor.appbox.store.sdk.model;

import java.util.List;

import jp.quavalor.appbox.core.sdk.net.BaseRequestParameters;
import jp.quavalor.appbox.core.sdk.net.QueryParameter;

public class AppboxStoreListApiParameters extends BaseRequestParameters {

    @QueryParameter("category_id")
    public List<Integer> categoryId;

    @QueryParameter("search_word")
    public String searchWord;

    @QueryParameter("prefecture_code")
    public String prefectureCode;

    @QueryParameter("city_code")
    public String cityCode;

    @QueryParameter("address")
    public String address;

    /**
     * The boxed Double and Integer fields can be null, unlike offset and limit, which always hold
     * a number and default to zero.
     */
    @QueryParameter("longitude")
    public Double longitude;

    @QueryParameter("latitude")
    public Double latitude;

    @QueryParameter("search_radius")
    public Integer searchRadius;

    @QueryParameter("ids")
    public List<Integer> ids;

    @QueryParameter("offset")
    public int offset;

    @QueryParameter("limit")
    public int limit;
}
