/*
 * Holds one notification's five string fields, which parse fills from a Gson JsonObject and which
 * travel between Android components as a Parcelable. When the object is non-null, parse gives
 * every field a value, using "-" where the key is missing or JSON null. writeToParcel and the
 * protected Parcel constructor, used by CREATOR, move the same five fields in one fixed order.
 */
package com.selroren.raksaclaim2.storage;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

public class NotificationStorage implements Parcelable {
    /**
     * All five fields start as empty strings, so an object built with the empty constructor and
     * never parsed reports "" rather than "-" or null.
     */
    private String INFO_TYPE = "";
    private String MOD_DATE = "";
    private String NO_DATA = "";
    private String DESC = "";
    private String NO_CLAIM = "";

    /**
     * Reads the fields in the order writeToParcel writes them; both must change together or values
     * land in the wrong fields.
     */
    protected NotificationStorage(Parcel in) {
        INFO_TYPE = in.readString();
        MOD_DATE = in.readString();
        NO_DATA = in.readString();
        DESC = in.readString();
        NO_CLAIM = in.readString();
    }

    public NotificationStorage() {

    }

    public static final Creator<NotificationStorage> CREATOR = new Creator<NotificationStorage>() {
        @Override
        public NotificationStorage createFromParcel(Parcel in) {
            return new NotificationStorage(in);
        }

        @Override
        public NotificationStorage[] newArray(int size) {
            return new NotificationStorage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(INFO_TYPE);
        dest.writeString(MOD_DATE);
        dest.writeString(NO_DATA);
        dest.writeString(DESC);
        dest.writeString(NO_CLAIM);
    }

    /**
     * A null jsonObject leaves every field untouched. Values are stored exactly as getAsString
     * returns them, without trimming, and a number 7 becomes "7". The test only rules out a
     * missing key and JSON null, so an object or array value is passed straight to getAsString.
     */
    public void parse(JsonObject jsonObject) {

        if (jsonObject != null) {
            if (jsonObject.get("INFO_TYPE") != null && !jsonObject.get("INFO_TYPE").isJsonNull()) {
                setINFO_TYPE(jsonObject.get("INFO_TYPE").getAsString());
            } else {
                setINFO_TYPE("-");
            }

            if (jsonObject.get("MOD_DATE") != null && !jsonObject.get("MOD_DATE").isJsonNull()) {
                setMOD_DATE(jsonObject.get("MOD_DATE").getAsString());
            } else {
                setMOD_DATE("-");
            }

            if (jsonObject.get("NO_DATA") != null && !jsonObject.get("NO_DATA").isJsonNull()) {
                setNO_DATA(jsonObject.get("NO_DATA").getAsString());
            } else {
                setNO_DATA("-");
            }

            if (jsonObject.get("DESC") != null && !jsonObject.get("DESC").isJsonNull()) {
                setDESC(jsonObject.get("DESC").getAsString());
            } else {
                setDESC("-");
            }

            if (jsonObject.get("NO_CLAIM") != null && !jsonObject.get("NO_CLAIM").isJsonNull()) {
                setNO_CLAIM(jsonObject.get("NO_CLAIM").getAsString());
            } else {
                setNO_CLAIM("-");
            }

        }
    }

    public String getINFO_TYPE() {
        return INFO_TYPE;
    }

    public void setINFO_TYPE(String INFO_TYPE) {
        this.INFO_TYPE = INFO_TYPE;
    }

    public String getMOD_DATE() {
        return MOD_DATE;
    }

    public void setMOD_DATE(String MOD_DATE) {
        this.MOD_DATE = MOD_DATE;
    }

    public String getNO_DATA() {
        return NO_DATA;
    }

    public void setNO_DATA(String NO_DATA) {
        this.NO_DATA = NO_DATA;
    }

    public String getDESC() {
        return DESC;
    }

    public void setDESC(String DESC) {
        this.DESC = DESC;
    }

    public String getNO_CLAIM() {
        return NO_CLAIM;
    }

    public void setNO_CLAIM(String NO_CLAIM) {
        this.NO_CLAIM = NO_CLAIM;
    }
}
