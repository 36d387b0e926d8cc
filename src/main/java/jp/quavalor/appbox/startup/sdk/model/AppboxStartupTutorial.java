/*
 * Parcelable model of one tutorial page, built by TutorialListRequest from each array element;
 * Parcelable lets Android components pass it in an Intent or Bundle. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order.
 */
package jp.quavalor.appbox.startup.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppboxStartupTutorial implements Parcelable {
    /**
     * チュートリアルID
     */
    public int tutorialId;

    /**
     * 本文のタイプ
     *
     * @see jp.quavalor.appbox.startup.sdk.BodyType
     */
    public String bodyType;

    /**
     * 本文が画像の場合、画像Media URL
     */
    public String bodyMediaUrl;

    /**
     * テキスト本文欄
     */
    public String bodyText;

    /**
     * 本文リンク欄
     */
    public String bodyUrl;

    /**
     * フッター文言
     */
    public String footerText;

    /**
     * ボタン文言
     */
    public String buttonText;

    /**
     * チュートリアルが有効かどうかのフラグ
     */
    public Boolean isTutorialEnabled;

    public AppboxStartupTutorial() {
    }

    /**
     * Reading in any other order than writeToParcel would shift each later value into the wrong
     * member.
     */
    public AppboxStartupTutorial(Parcel in) {
        tutorialId = in.readInt();
        bodyType = in.readString();
        bodyMediaUrl = in.readString();
        bodyText = in.readString();
        bodyUrl = in.readString();
        footerText = in.readString();
        buttonText = in.readString();
    }

    /**
     * Android looks this static field up by name to rebuild instances, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<AppboxStartupTutorial> CREATOR = new Creator<AppboxStartupTutorial>() {
        @Override
        public AppboxStartupTutorial createFromParcel(Parcel in) {
            return new AppboxStartupTutorial(in);
        }

        @Override
        public AppboxStartupTutorial[] newArray(int size) {
            return new AppboxStartupTutorial[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero: no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Wire order is one int, then bodyType, bodyMediaUrl, bodyText, bodyUrl, footerText and
        // buttonText; a null string is written as null and read back as null.
        dest.writeInt(tutorialId);
        dest.writeString(bodyType);
        dest.writeString(bodyMediaUrl);
        dest.writeString(bodyText);
        dest.writeString(bodyUrl);
        dest.writeString(footerText);
        dest.writeString(buttonText);
    }
}
