/*
 * Describes one entry of a workshop list. An entry is either filled from server JSON by jsonParse
 * with a code, name, address, phone and coordinates, or built from just a view type and loading
 * flag through the two-argument constructor. writeToParcel and the Parcel constructor carry every
 * field except the Marker, so an unparcelled entry has a null marker.
 */
package com.selroren.raksaclaim2.storage;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * One partner workshop of the workshop list, or (viewType 2) the list's load-more row. The map
 * marker belongs to the screen that drew it and is not parcelled.
 */
public class WorkshopStorage implements Parcelable {
    /**
     * Set only through the constructor or setViewType; jsonParse never changes it.
     */
    private int viewType;
    private boolean isShowLoading;
    private String code;
    private String name;
    private String address;
    private String phone;
    /**
     * Stays 0.0 when the JSON lacks LATITUDE, so a missing coordinate looks the same as a real
     * 0.0.
     */
    private double latitude;
    private double longitude;
    /**
     * Not written to the Parcel, so it is null after a parcel round trip.
     */
    private Marker marker;

    /**
     * Leaves code, name, address and phone null and both coordinates 0.0 until jsonParse or the
     * setters fill them.
     */
    public WorkshopStorage(int viewType, boolean isShowLoading) {
        this.viewType = viewType;
        this.isShowLoading = isShowLoading;
    }

    /**
     * Reads an int, a byte, four strings and two doubles, the exact sequence writeToParcel writes;
     * a change to either side must be made on both.
     */
    protected WorkshopStorage(Parcel in) {
        viewType = in.readInt();
        isShowLoading = in.readByte() != 0;
        code = in.readString();
        name = in.readString();
        address = in.readString();
        phone = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(viewType);
        dest.writeByte((byte) (isShowLoading ? 1 : 0));
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(phone);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WorkshopStorage> CREATOR = new Creator<WorkshopStorage>() {
        @Override
        public WorkshopStorage createFromParcel(Parcel in) {
            return new WorkshopStorage(in);
        }

        @Override
        public WorkshopStorage[] newArray(int size) {
            return new WorkshopStorage[size];
        }
    };

    /**
     * Copies each key only when it is present as a JSON primitive and trims every text; keys that
     * are missing keep the current value. Example: COMPANY_CODE " W12 " becomes "W12".
     */
    public void jsonParse(JsonObject jsonObject) {
        if (jsonObject.get("COMPANY_CODE") != null && jsonObject.get("COMPANY_CODE") instanceof JsonPrimitive) {
            setCode(jsonObject.get("COMPANY_CODE").getAsString().trim());
        }

        if (jsonObject.get("WORKSHOP_NAME") != null && jsonObject.get("WORKSHOP_NAME") instanceof JsonPrimitive) {
            setName(jsonObject.get("WORKSHOP_NAME").getAsString().trim());
        }

        if (jsonObject.get("WORKSHOP_ADDRESS") != null && jsonObject.get("WORKSHOP_ADDRESS") instanceof JsonPrimitive) {
            setAddress(jsonObject.get("WORKSHOP_ADDRESS").getAsString().trim());
        }

        if (jsonObject.get("PHONE") != null && jsonObject.get("PHONE") instanceof JsonPrimitive) {
            setPhone(jsonObject.get("PHONE").getAsString().trim());
        }

        // Read as text and then parsed, so both "-6.2" and -6.2 work.
        if (jsonObject.get("LATITUDE") != null && jsonObject.get("LATITUDE") instanceof JsonPrimitive) {
            // Double.valueOf throws NumberFormatException for text that is not a number, such as
            // "n/a". That stops jsonParse with LONGITUDE left unset. A value of " 106.8 " gives
            // 106.8 after the trim.
            setLatitude(Double.valueOf(jsonObject.get("LATITUDE").getAsString().trim()));
        }

        if (jsonObject.get("LONGITUDE") != null && jsonObject.get("LONGITUDE") instanceof JsonPrimitive) {
            setLongitude(Double.valueOf(jsonObject.get("LONGITUDE").getAsString().trim()));
        }
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isShowLoading() {
        return isShowLoading;
    }

    public void setShowLoading(boolean showLoading) {
        isShowLoading = showLoading;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }
}
