/*
 * Event definition that can travel through an Android Parcel, rebuilt by CREATOR through the
 * Parcel constructor. That constructor must read fields in exactly the order writeToParcel writes
 * them: id, platform, name, values, view, view_controller, object_id, action, target_text,
 * image_url, note. Adding or reordering a field on one side only shifts every later read.
 */
package jp.quavalor.appbox.nocodetracking.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AppboxEvent implements Parcelable {
    public static final Parcelable.Creator<AppboxEvent> CREATOR = new Parcelable.Creator<AppboxEvent>() {
        @Override // android.os.Parcelable.Creator
        public final AppboxEvent createFromParcel(Parcel parcel) {
            return new AppboxEvent(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final AppboxEvent[] newArray(int i) {
            return new AppboxEvent[i];
        }
    };
    public String action;
    public int id;
    public String image_url;
    public String name;
    public String note;
    public String object_id;
    public String platform;
    public String target_text;
    public String view;
    public String view_controller;
    public List<AppboxEventDataValue> values;

    /**
     * Leaves all fields at their defaults: 0 for id and null for the rest.
     */
    public AppboxEvent() {
    }

    public AppboxEvent(Parcel parcel) {
        this.id = parcel.readInt();
        this.platform = parcel.readString();
        this.name = parcel.readString();
        // Builds a new list through AppboxEventDataValue.CREATOR; a null list written by
        // writeTypedList is read back as null here.
        this.values = parcel.createTypedArrayList(AppboxEventDataValue.CREATOR);
        this.view = parcel.readString();
        this.view_controller = parcel.readString();
        this.object_id = parcel.readString();
        this.action = parcel.readString();
        this.target_text = parcel.readString();
        this.image_url = parcel.readString();
        this.note = parcel.readString();
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeString(this.platform);
        parcel.writeString(this.name);
        parcel.writeTypedList(this.values);
        parcel.writeString(this.view);
        parcel.writeString(this.view_controller);
        parcel.writeString(this.object_id);
        parcel.writeString(this.action);
        parcel.writeString(this.target_text);
        parcel.writeString(this.image_url);
        parcel.writeString(this.note);
    }
}
