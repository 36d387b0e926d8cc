/*
 * Holds one static object in a block: image, title and body text with a publishing window, action
 * and link, column width, margin and padding, corner, shadow, background, border, image options,
 * title and body text styling, and an icon URL. Every value is a raw string, int, double or int
 * array that this class copies without validating. writeToParcel and the parcel constructor walk
 * the same thirty-two fields in the same order. Because a Parcel is positional, adding, removing
 * or reordering a field on only one side misreads every value after it.
 */
package jp.quavalor.appbox.telretor.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * アプリボックス 静的オブジェクト model
 */
public class AppboxPublishedLayoutStaticObject implements Parcelable {
    // 画像オブジェクト
    public String imageUrl;
    // タイトルテキストオブジェクト
    public String titleText;
    // ボディテキストオブジェクト
    public String bodyText;
    // 公開開始日時
    public String publishStartAt;
    // 公開終了日時
    public String publishEndAt;
    // オブジェクトアクション
    public String action;
    // リンクタイプ
    public String actionLinkType;
    // 外部リンク
    public String actionUrl;
    // カラム幅
    public String columnWidth;
    /**
     * Int arrays whose length this class does not fix; each is written with its length, and a null
     * array reads back as null.
     */
    public int[] margin;
    public int[] padding;
    public double cornerRounder;
    public int shadow;
    // オブジェクト背景 カラーコード
    public String backgroundColor;
    // オブジェクト背景 透明度
    public double backgroundOpacity;
    // オブジェクト罫線 カラーコード
    public String lineColor;
    // オブジェクト罫線 透明度
    public double lineOpacity;
    // オブジェクト罫線 太さ
    public double lineWeight;
    // 画像オブジェクト 横縦比
    public double imageRate;
    /**
     * Travels as one byte like the other booleans: 1 or 0 on write, and any nonzero value reads as
     * true.
     */
    public boolean imageRepeat;
    // 画像オブジェクト 角丸
    public double imageCornerRounder;
    // タイトルテキストオブジェクト テキストカラー
    public String titleTextColor;
    // タイトルテキストオブジェクト 透明度
    public double titleTextOpacity;
    // タイトルテキストオブジェクト 太字にする
    public boolean titleTextBold;
    // タイトルテキストオブジェクト サイズ
    public int titleTextSize;
    // タイトルテキストオブジェクト 整列方法
    public String titleTextAlign;
    // ボディテキストオブジェクト テキストカラー
    public String bodyTextColor;
    // ボディテキストオブジェクト 透明度
    public double bodyTextOpacity;
    // ボディテキストオブジェクト 太字にする
    public boolean bodyTextBold;
    // ボディテキストオブジェクト サイズ
    public int bodyTextSize;
    // ボディテキストオブジェクト 整列方法
    public String bodyTextAlign;
    /**
     * Last in both read and write order, so any field appended after it must also come after it on
     * both sides.
     */
    public String iconUrl;

    /**
     * Reads fields in the exact write order, using readString for strings, createIntArray for the
     * two arrays and one byte for each boolean. For example, a margin written as a three-element
     * array takes a length slot plus three ints, and padding is read only after those are
     * consumed.
     */
    public AppboxPublishedLayoutStaticObject(Parcel in) {
        imageUrl = in.readString();
        titleText = in.readString();
        bodyText = in.readString();
        publishStartAt = in.readString();
        publishEndAt = in.readString();
        action = in.readString();
        actionLinkType = in.readString();
        actionUrl = in.readString();
        columnWidth = in.readString();
        // createIntArray allocates a new array from the written length and returns null when null
        // was written, so margin and padding may be null after a round trip.
        margin = in.createIntArray();
        padding = in.createIntArray();
        cornerRounder = in.readDouble();
        shadow = in.readInt();
        backgroundColor = in.readString();
        backgroundOpacity = in.readDouble();
        lineColor = in.readString();
        lineOpacity = in.readDouble();
        lineWeight = in.readDouble();
        imageRate = in.readDouble();
        imageRepeat = in.readByte() != 0;
        imageCornerRounder = in.readDouble();
        titleTextColor = in.readString();
        titleTextOpacity = in.readDouble();
        titleTextBold = in.readByte() != 0;
        titleTextSize = in.readInt();
        titleTextAlign = in.readString();
        bodyTextColor = in.readString();
        bodyTextOpacity = in.readDouble();
        bodyTextBold = in.readByte() != 0;
        bodyTextSize = in.readInt();
        bodyTextAlign = in.readString();
        iconUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(titleText);
        dest.writeString(bodyText);
        dest.writeString(publishStartAt);
        dest.writeString(publishEndAt);
        dest.writeString(action);
        dest.writeString(actionLinkType);
        dest.writeString(actionUrl);
        dest.writeString(columnWidth);
        dest.writeIntArray(margin);
        dest.writeIntArray(padding);
        dest.writeDouble(cornerRounder);
        dest.writeInt(shadow);
        dest.writeString(backgroundColor);
        dest.writeDouble(backgroundOpacity);
        dest.writeString(lineColor);
        dest.writeDouble(lineOpacity);
        dest.writeDouble(lineWeight);
        dest.writeDouble(imageRate);
        dest.writeByte((byte) (imageRepeat ? 1 : 0));
        dest.writeDouble(imageCornerRounder);
        dest.writeString(titleTextColor);
        dest.writeDouble(titleTextOpacity);
        dest.writeByte((byte) (titleTextBold ? 1 : 0));
        dest.writeInt(titleTextSize);
        dest.writeString(titleTextAlign);
        dest.writeString(bodyTextColor);
        dest.writeDouble(bodyTextOpacity);
        dest.writeByte((byte) (bodyTextBold ? 1 : 0));
        dest.writeInt(bodyTextSize);
        dest.writeString(bodyTextAlign);
        dest.writeString(iconUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves every field at its Java default: null strings and arrays, zero numbers and false
     * flags.
     */
    public AppboxPublishedLayoutStaticObject() {
    }

    public static final Creator<AppboxPublishedLayoutStaticObject> CREATOR = new Creator<AppboxPublishedLayoutStaticObject>() {
        @Override
        public AppboxPublishedLayoutStaticObject createFromParcel(Parcel in) {
            return new AppboxPublishedLayoutStaticObject(in);
        }

        @Override
        public AppboxPublishedLayoutStaticObject[] newArray(int size) {
            return new AppboxPublishedLayoutStaticObject[size];
        }
    };
}
