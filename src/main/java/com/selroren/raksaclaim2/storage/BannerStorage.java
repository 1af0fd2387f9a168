/*
 * Holds one banner read from a server JSON object and carries it between Android components as a
 * Parcelable. parseBanner fills the fields from PIC_PATH, TITLE and DESC, and the parcel
 * constructor has to read the three strings in exactly the order writeToParcel writes them.
 */
package com.selroren.raksaclaim2.storage;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * One banner of the home carousel: image URL, title and HTML description.
 */
public class BannerStorage implements Parcelable {
    /**
     * Starts as "" so that a banner whose JSON has no usable PIC_PATH still returns a non-null
     * path.
     */
    private String picPath = "";
    private String title;
    private String desc;

    public BannerStorage() {
    }

    /**
     * Reads picPath, title and desc in write order; swapping any two here or in writeToParcel
     * would mix the values up.
     */
    protected BannerStorage(Parcel in) {
        picPath = in.readString();
        title = in.readString();
        desc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picPath);
        dest.writeString(title);
        dest.writeString(desc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BannerStorage> CREATOR = new Creator<BannerStorage>() {
        @Override
        public BannerStorage createFromParcel(Parcel in) {
            return new BannerStorage(in);
        }

        @Override
        public BannerStorage[] newArray(int size) {
            return new BannerStorage[size];
        }
    };

    /**
     * A key that is absent, a JSON null, an object or an array is skipped, and the field keeps its
     * earlier value. DESC is stored untrimmed, unlike the other two.
     */
    public void parseBanner(JsonObject jsonObject) {
        if (jsonObject.get("PIC_PATH") != null && jsonObject.get("PIC_PATH") instanceof JsonPrimitive) {
            setPicPath(jsonObject.get("PIC_PATH").getAsString().trim());
        }

        if (jsonObject.get("TITLE") != null && jsonObject.get("TITLE") instanceof JsonPrimitive) {
            setTitle(jsonObject.get("TITLE").getAsString().trim());
        }

        if (jsonObject.get("DESC") != null && jsonObject.get("DESC") instanceof JsonPrimitive) {
            setDesc(jsonObject.get("DESC").getAsString());
        }
    }

    /**
     * Never null; a banner without a picture reads as "".
     */
    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
