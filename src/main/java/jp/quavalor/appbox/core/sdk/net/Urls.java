package jp.quavalor.appbox.core.sdk.net;

/**
 * api url 保持
 *
 */
public final class Urls {

    /** AppboxUserID sub domain */
    public static final String USERS_API_SUB_DOMAIN = "users";
    /** AppboxUserID root API URL */
    public static final String USERS_V1_SERVER_URL = "https://" + USERS_API_SUB_DOMAIN + ".{appbox-api-domain}/api/v1/";
    /** AppboxUserID pre-register URL */
    public static final String USERS_ID_PRE_REGISTER_API_URL = "https://" + USERS_API_SUB_DOMAIN + ".{appbox-api-domain}/api/v1/users/android/%s/%s/_preregister";
    /** AppboxUserID register URL */
    public static final String USERS_ID_REGISTER_API_URL = "https://" + USERS_API_SUB_DOMAIN + ".{appbox-api-domain}/api/v1/users/android/%s/%s/_register";

    /** Category API root api */
    public static final String CATEGORY_BASE_API = "https://category.{appbox-api-domain}/capi/v1/";
    /** Category List URL */
    public static final String CATEGORY_LIST_API_URL = CATEGORY_BASE_API + "categories/%s?type=%s";
}
