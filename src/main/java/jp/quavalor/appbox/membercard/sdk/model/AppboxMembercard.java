/*
 * Holds one member card's code, rank, points, expiry and extra JSON info, and converts it to and
 * from an Android Parcel so it can be passed between components. The Parcel constructor must read
 * fields in the same order that writeToParcel writes them: code, rank, nextStage, nextStagePoint,
 * point, expire, expirePoint, then info as JSON text.
 */
package jp.quavalor.appbox.membercard.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppboxMembercard implements Parcelable {

    /**
     * メンバーカードコード
     */
    public String code;
    /**
     * メンバーカードのランク
     */
    public String rank;
    /**
     * メンバーカードの次ランク値（なければnullのまま）
     */
    public String nextStage;
    /**
     * メンバーカードの次ランクまでの必要ポイント（なければ0のまま）
     */
    public int nextStagePoint;
    /**
     * メンバーカードのポイント
     */
    public int point;
    /**
     * メンバーカード有効期限（なければnullのまま）
     */
    public String expire;
    /**
     * メンバーカード有効期限までに失効する予定のポイント
     */
    public int expirePoint;

    /**
     * メンバーカードの追加情報のJSONObject
     */
    public JSONObject info;

    /**
     * Leaves every field at its default, null or 0; MembercardRequest fills the fields after
     * construction.
     */
    public AppboxMembercard() {
    }

    public AppboxMembercard(Parcel in) {
        this.code = in.readString();
        this.rank = in.readString();
        this.nextStage = in.readString();
        this.nextStagePoint = in.readInt();
        this.point = in.readInt();
        this.expire = in.readString();
        this.expirePoint = in.readInt();
        // info travels as JSON text. A null string leaves info null, and text that fails to parse
        // is dropped, so info may be null even though the sender had one.
        try {
            String infoString = in.readString();
            if (infoString != null) {
                this.info = new JSONObject(infoString);
            }
        } catch (JSONException e) {
            // 不正なJSONは無視します。
        }
    }

    /**
     * Parcel uses this to rebuild single cards through the Parcel constructor and to allocate
     * typed arrays of cards.
     */
    public static final Creator<AppboxMembercard> CREATOR = new Creator<AppboxMembercard>() {
        @Override
        public AppboxMembercard createFromParcel(Parcel in) {
            return new AppboxMembercard(in);
        }

        @Override
        public AppboxMembercard[] newArray(int size) {
            return new AppboxMembercard[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.rank);
        dest.writeString(this.nextStage);
        dest.writeInt(this.nextStagePoint);
        dest.writeInt(this.point);
        dest.writeString(this.expire);
        dest.writeInt(this.expirePoint);
        // Writing null when info is absent keeps this slot in the stream, so the reader's final
        // readString still lines up.
        dest.writeString(this.info != null ? this.info.toString() : null);
    }
}
