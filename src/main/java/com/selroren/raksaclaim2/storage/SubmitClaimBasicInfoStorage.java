/*
 * Carries the basic details of a claim being submitted (date, time, policy number, chronology,
 * coordinates, address, and vehicle and cause fields) as plain strings with getters and setters.
 * It is Parcelable, so the set can pass between Android components. The Parcel constructor reads
 * the twelve fields in the same order writeToParcel writes them, and that shared order is the only
 * thing that lines the values up on the way back.
 */
package com.selroren.raksaclaim2.storage;

import android.os.Parcel;
import android.os.Parcelable;

public class SubmitClaimBasicInfoStorage implements Parcelable {
    private String date;
    private String time;
    private String policyNum;
    private String chronology;
    /**
     * Latitude and Longitude are capitalized fields, so their setters assign them without this;
     * both are kept as text, and nothing here parses or range-checks them.
     */
    private String Latitude;
    private String Longitude;
    private String address;
    private String vehNo;
    private String causeNo;
    /**
     * vehReplacement and vehReplacementValue are separate strings; nothing here ties one to the
     * other.
     */
    private String vehCause;
    private String vehReplacement;
    private String vehReplacementValue;

    /**
     * All fields start null until set.
     */
    public SubmitClaimBasicInfoStorage(){

    }

    /**
     * The order has to match writeToParcel field for field; moving, adding or dropping one on
     * either side shifts every later value.
     */
    protected SubmitClaimBasicInfoStorage(Parcel in) {
        date = in.readString();
        time = in.readString();
        policyNum = in.readString();
        chronology = in.readString();
        Latitude = in.readString();
        Longitude = in.readString();
        address = in.readString();
        vehNo = in.readString();
        causeNo = in.readString();
        vehCause = in.readString();
        vehReplacement = in.readString();
        vehReplacementValue = in.readString();
    }

    /**
     * flags is ignored; null fields are written as null strings and come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(policyNum);
        dest.writeString(chronology);
        dest.writeString(Latitude);
        dest.writeString(Longitude);
        dest.writeString(address);
        dest.writeString(vehNo);
        dest.writeString(causeNo);
        dest.writeString(vehCause);
        dest.writeString(vehReplacement);
        dest.writeString(vehReplacementValue);
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework looks this field up by the name CREATOR when unparceling this class, so the
     * name and the public static final modifiers have to stay.
     */
    public static final Creator<SubmitClaimBasicInfoStorage> CREATOR = new Creator<SubmitClaimBasicInfoStorage>() {
        @Override
        public SubmitClaimBasicInfoStorage createFromParcel(Parcel in) {
            return new SubmitClaimBasicInfoStorage(in);
        }

        @Override
        public SubmitClaimBasicInfoStorage[] newArray(int size) {
            // Returns an array of nulls of the given size.
            return new SubmitClaimBasicInfoStorage[size];
        }
    };

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPolicyNum() {
        return policyNum;
    }

    public void setPolicyNum(String policyNum) {
        this.policyNum = policyNum;
    }

    public String getChronology() {
        return chronology;
    }

    public void setChronology(String chronology) {
        this.chronology = chronology;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getVehNo() {
        return vehNo;
    }

    public void setVehNo(String vehNo) {
        this.vehNo = vehNo;
    }

    public String getCauseNo() {
        return causeNo;
    }

    public void setCauseNo(String causeNo) {
        this.causeNo = causeNo;
    }

    public String getVehCause() {
        return vehCause;
    }

    public void setVehCause(String vehCause) {
        this.vehCause = vehCause;
    }

    public String getVehReplacement() {
        return vehReplacement;
    }

    public void setVehReplacement(String vehReplacement) {
        this.vehReplacement = vehReplacement;
    }

    public String getVehReplacementValue() {
        return vehReplacementValue;
    }

    public void setVehReplacementValue(String vehReplacementValue) {
        this.vehReplacementValue = vehReplacementValue;
    }
}
