/*
 * Maps each SDK module to the fully qualified name of its client class. EventTracking loads that
 * class by reflection to read its getSdkVersion, except for MARKETING, whose version is fixed in
 * EventTracking.
 */
package jp.quavalor.appbox.marketing.sdk.event;

public enum SdkModule {
    MARKETING("jp.quavalor.appbox.marketing.sdk.AppboxMarketing"),
    STORE("jp.quavalor.appbox.store.sdk.AppboxStoreClient"),
    COUPON("jp.quavalor.appbox.coupon.sdk.AppboxCouponClient"),
    FREE_LAYOUT("jp.quavalor.appbox.telretor.sdk.AppboxTelretorClient"),
    CONTENT("jp.quavalor.appbox.content.sdk.AppboxContentClient"),
    CATALOG("jp.quavalor.appbox.catalog.sdk.AppboxCatalogClient"),
    MEMBERCARD("jp.quavalor.appbox.membercard.sdk.AppboxMembercardClient"),
    INSTORE("jp.quavalor.appbox.store.sdk.AppboxInstoreClient"),
    FAVORITE("jp.quavalor.appbox.favorite.sdk.AppboxFavoriteClient"),
    STARTUP("jp.quavalor.appbox.startup.sdk.AppboxStartupClient");

    public final String className;

    private SdkModule(String className) {
        this.className = className;
    }
}
