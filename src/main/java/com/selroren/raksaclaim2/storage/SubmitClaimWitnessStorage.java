/*
 * Carries one witness's name, address and phone as a Parcelable that only offers getters, so its
 * values are fixed once built. Either the public constructor or the Parcel constructor (reached
 * through CREATOR) sets all three fields. writeToParcel writes them in the order the Parcel
 * constructor reads them.
 */
package com.selroren.raksaclaim2.storage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One witness of the accident, added on step seven.
 */
public class SubmitClaimWitnessStorage implements Parcelable {
    private String name;
    private String address;
    private String phone;

    public SubmitClaimWitnessStorage(String name, String address, String phone) {
        this.name = name;
        this.address = address;
        this.phone = phone;
    }

    /**
     * Field order must mirror writeToParcel: name, address, then phone.
     */
    protected SubmitClaimWitnessStorage(Parcel in) {
        name = in.readString();
        address = in.readString();
        phone = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(phone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this up under this exact name to unparcel a witness; newArray supplies typed
     * arrays.
     */
    public static final Creator<SubmitClaimWitnessStorage> CREATOR = new Creator<SubmitClaimWitnessStorage>() {
        @Override
        public SubmitClaimWitnessStorage createFromParcel(Parcel in) {
            return new SubmitClaimWitnessStorage(in);
        }

        @Override
        public SubmitClaimWitnessStorage[] newArray(int size) {
            return new SubmitClaimWitnessStorage[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }
}
