/*
 * Sticker settings mapped from JSON through Gson annotations and passed between Android components
 * as a Parcelable. Each field is marked @Expose and given a JSON key by @SerializedName, and some
 * keys differ from the field names, such as device_id for deviceId. writeToParcel and the Parcel
 * constructor handle the ten fields in one fixed order, and CREATOR uses that constructor to
 * rebuild objects.
 */
package com.dranorel.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StickerDetail implements Parcelable {
    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("position_id")
    public String position_id;

    @Expose
    @SerializedName("text_color")
    public String text_color;

    @Expose
    @SerializedName("background_color")
    public String background_color;

    @Expose
    @SerializedName("text")
    public String text;

    @Expose
    @SerializedName("device_id")
    public String deviceId;

    @Expose
    @SerializedName("create_user_id")
    public String createUserId;

    @Expose
    @SerializedName("state_id")
    public String stateId;

    @Expose
    @SerializedName("type_id")
    public String typeId;

    @Expose
    @SerializedName("create_time")
    public String createTime;

    /**
     * Reads each field with readValue in exactly the order writeToParcel wrote it. Adding,
     * removing or reordering a field on one side only would put values into the wrong fields.
     */
    protected StickerDetail(Parcel in) {
        id = (String) in.readValue(String.class.getClassLoader());
        position_id = (String) in.readValue(String.class.getClassLoader());
        text_color = (String) in.readValue(String.class.getClassLoader());
        background_color = (String) in.readValue(String.class.getClassLoader());
        text = (String) in.readValue(String.class.getClassLoader());
        deviceId = (String) in.readValue(String.class.getClassLoader());
        createUserId = (String) in.readValue(String.class.getClassLoader());
        stateId = (String) in.readValue(String.class.getClassLoader());
        typeId = (String) in.readValue(String.class.getClassLoader());
        createTime = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * No-argument constructor, used when the object is built without a Parcel.
     */
    public StickerDetail() {
    }

    /**
     * writeValue stores a type tag with each value, so null fields survive the trip and come back
     * as null through readValue.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(position_id);
        dest.writeValue(text_color);
        dest.writeValue(background_color);
        dest.writeValue(text);
        dest.writeValue(deviceId);
        dest.writeValue(createUserId);
        dest.writeValue(stateId);
        dest.writeValue(typeId);
        dest.writeValue(createTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild StickerDetail objects and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<StickerDetail> CREATOR = new Parcelable.Creator<StickerDetail>() {
        @Override
        public StickerDetail createFromParcel(Parcel source) {
            return new StickerDetail(source);
        }

        @Override
        public StickerDetail[] newArray(int size) {
            return new StickerDetail[size];
        }
    };
}
