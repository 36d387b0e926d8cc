/*
 * Splash settings, filled by SplashRequest from the network or its stored copy.
 */
package jp.quavalor.appbox.startup.sdk.model;

public class AppboxStartupSplashResponse {
    /**
     * スプラッシュが有効かどうかのフラグ
     */
    public Boolean isSplashEnabled;

    /**
     * アイコンのURL
     */
    public String iconMediaUrl;

    /**
     * スプラッシュ背景色
     */
    public String backgroundColor;

    /**
     * Takes the text after the first '#' and moves its characters 6–7 to the front, so "#11223344"
     * gives "#44112233". A null colour, a missing '#' or fewer than eight digits throws and yields
     * "#00000000".
     */
    public String getBackgroundColorAsAndroid() {
        try {
            String colorStr = backgroundColor.split("#")[1];
            return "#" + colorStr.substring(6, 8) + colorStr.substring(0, 6);
        } catch (Exception e) {
            return "#00000000";
        }
    }
}
