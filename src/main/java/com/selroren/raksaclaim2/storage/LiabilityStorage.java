/*
 * Carries one liability record of ten strings between Android components by implementing
 * Parcelable. writeToParcel writes the fields in a fixed order, and the protected Parcel
 * constructor, reached through CREATOR, reads them back in that same order. Outside parceling,
 * objects are built empty or with just a key and liability name, then filled through setters.
 */
package com.selroren.raksaclaim2.storage;

import android.os.Parcel;
import android.os.Parcelable;

public class LiabilityStorage implements Parcelable {
    private String gtkey;
    /**
     * gtdesc2, phone and insuranceName start as empty strings while the other seven start as null,
     * and a parcel round trip keeps whichever of the two each field held.
     */
    private String gtdesc2 = "";
    private String phone = "";
    private String insuranceName = "";
    private String address;
    private String tplkey;
    private String gtdesc1;
    private String name;
    private String remarks;
    private String liabilityName;

    public static final Parcelable.Creator<LiabilityStorage> CREATOR = new Parcelable.Creator<LiabilityStorage>() {
        @Override
        public LiabilityStorage createFromParcel(Parcel in) {
            return new LiabilityStorage(in);
        }

        @Override
        public LiabilityStorage[] newArray(int size) {
            return new LiabilityStorage[size];
        }
    };

    public LiabilityStorage(){

    }

    /**
     * Reads strings by position, so this order must match writeToParcel exactly. Adding, removing
     * or swapping a field in only one of the two shifts every later value into the wrong field.
     */
    protected LiabilityStorage(Parcel in) {
        gtkey = in.readString();
        gtdesc2 = in.readString();
        phone = in.readString();
        insuranceName = in.readString();

        address = in.readString();
        tplkey = in.readString();
        gtdesc1 = in.readString();
        name = in.readString();
        remarks = in.readString();
        liabilityName = in.readString();
    }

    /**
     * Sets only the key and liability name; gtdesc2, phone and insuranceName keep their empty
     * defaults and the other six stay null.
     */
    public LiabilityStorage(String gtKey, String liabilityName) {
        this.gtkey = gtKey;
        this.liabilityName = liabilityName;
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null and readString then returns null, so unset fields come
        // back as null after the round trip.
        dest.writeString(gtkey);
        dest.writeString(gtdesc2);
        dest.writeString(phone);
        dest.writeString(insuranceName);

        dest.writeString(address);
        dest.writeString(tplkey);
        dest.writeString(gtdesc1);
        dest.writeString(name);
        dest.writeString(remarks);
        dest.writeString(liabilityName);
    }

    public String getInsuranceName() {
        return insuranceName;
    }

    public void setInsuranceName(String insuranceName) {
        this.insuranceName = insuranceName;
    }

    public String getGtkey() {
        return gtkey;
    }

    public void setGtkey(String gtkey) {
        this.gtkey = gtkey;
    }

    public String getGtdesc2() {
        return gtdesc2;
    }

    public void setGtdesc2(String gtdesc2) {
        this.gtdesc2 = gtdesc2;
    }

    public String getTplkey() {
        return tplkey;
    }

    public void setTplkey(String tplkey) {
        this.tplkey = tplkey;
    }

    public String getGtdesc1() {
        return gtdesc1;
    }

    public void setGtdesc1(String gtdesc1) {
        this.gtdesc1 = gtdesc1;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public String getLiabilityName() {
        return liabilityName;
    }

    public void setLiabilityName(String liabilityName) {
        this.liabilityName = liabilityName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
