/*
 * Holds one content item's detail fields and copies them through an Android Parcel, writing and
 * reading them in one fixed order. It also offers display helpers. One turns the body's newlines
 * into HTML line breaks. The other parses the publish timestamp and reformats it with a pattern
 * looked up by name in the app's string resources.
 */
package jp.quavalor.appbox.content.sdk.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("unused")
public class AppboxContentDetail implements Parcelable {

    public int      id;
    public int[]    categoryIds;
    public String   title;
    public String   imageUrl;
    public String   body;
    public boolean  isHtmlEnabled;
    public String   publishFrom;
    public boolean  isNewLabelDisplayed;
    public boolean  isFavorite;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeIntArray(categoryIds);
        out.writeString(title);
        out.writeString(imageUrl);
        out.writeString(body);
        out.writeByte((byte)(isHtmlEnabled ? 1 : 0));
        out.writeString(publishFrom);
        // isFavorite is written before isNewLabelDisplayed, which is not the order the fields are
        // declared in. The Parcel constructor reads them in this same order, so any change here
        // must be mirrored there.
        out.writeByte((byte)(isFavorite ? 1 : 0));
        out.writeByte((byte)(isNewLabelDisplayed ? 1 : 0));
    }

    public static final Creator<AppboxContentDetail> CREATOR = new Creator<AppboxContentDetail>() {

        @Override
        public AppboxContentDetail createFromParcel(Parcel in) {
            return new AppboxContentDetail(in);
        }

        @Override
        public AppboxContentDetail[] newArray(int size) {
            return new AppboxContentDetail[size];
        }
    };

    public AppboxContentDetail() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A Parcel has no keys, so reading
     * out of order would silently swap values.
     */
    public AppboxContentDetail(Parcel in) {
        id = in.readInt();
        categoryIds = in.createIntArray();
        title = in.readString();
        imageUrl = in.readString();
        body = in.readString();
        isHtmlEnabled = in.readByte() != 0;
        publishFrom = in.readString();
        isFavorite = in.readByte() != 0;
        isNewLabelDisplayed = in.readByte() != 0;
    }

    /**
     * String.replace("\n", "<br />") for convenience
     */
    public String getBodyNl2br() {
        if (body == null) {
            return null;
        } else {
            // Example: a body of "a\nb" becomes "a<br />b". A "\r\n" pair keeps its "\r".
            return body.replace("\n", "<br />");
        }
    }

    /**
     * publish_from(yyyy-MM-dd'T'HH:mm:ss) to the format of the string resource
     * appbox_content_detail_publish_from_format for display
     */
    public String displayPublishFrom(Context context) {

        // Starts with the raw value so that a timestamp that fails to parse is returned unchanged
        // instead of throwing.
        String displayPublishFrom = publishFrom;

        Resources res = context.getResources();
        String pkg = context.getPackageName();

        String resName = "appbox_content_detail_publish_from_format";
        // getIdentifier returns 0 when the app defines no string with this name, and getString
        // then throws Resources.NotFoundException. The host app must therefore define this
        // resource.
        String dateFormat = res.getString(res.getIdentifier(resName, "string", pkg));

        try {
            SimpleDateFormat displayFormat = new SimpleDateFormat(dateFormat, Locale.JAPAN);
            displayPublishFrom = displayFormat.format(publishFromAsDate());
        } catch (ParseException e) {}

        return displayPublishFrom;
    }

    /**
     * publish_from(yyyy-MM-dd'T'HH:mm:ss) as Date
     */
    public Date publishFromAsDate() throws ParseException {
        // Parses with a pattern that has no time-zone field, so the text is read in the device's
        // default time zone.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.JAPAN).parse(publishFrom);
    }
}
