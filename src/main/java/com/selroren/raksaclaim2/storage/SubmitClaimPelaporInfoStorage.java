/*
 * Holds the six text answers about who reports the claim and lets them pass between Android
 * components as a Parcelable. A screen builds an instance with the no-argument constructor and
 * fills it through the setters. writeToParcel flattens the fields, and CREATOR rebuilds them
 * through the protected Parcel constructor, so the two must list the fields in the same order.
 */
package com.selroren.raksaclaim2.storage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The claim's reporter (pelapor), filled on step three. pelaporIsInsured is "Y" when the
 * reporter is the insured, else "N".
 */
public class SubmitClaimPelaporInfoStorage implements Parcelable {
    /**
     * Kept as a string, so it parcels with writeString like the other five fields, and a null
     * value stays null across a parcel.
     */
    private String pelaporIsInsured;
    private String namepelapor;
    private String noHpPelapor;
    private String addressPelapor;
    private String emailPelapor;
    private String relationInsuredPelapor;

    public SubmitClaimPelaporInfoStorage() {
    }

    /**
     * Reads the six strings in exactly the order writeToParcel wrote them. Swapping two lines on
     * one side only would quietly put, say, the phone number into the name field.
     */
    protected SubmitClaimPelaporInfoStorage(Parcel in) {
        pelaporIsInsured = in.readString();
        namepelapor = in.readString();
        noHpPelapor = in.readString();
        addressPelapor = in.readString();
        emailPelapor = in.readString();
        relationInsuredPelapor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pelaporIsInsured);
        dest.writeString(namepelapor);
        dest.writeString(noHpPelapor);
        dest.writeString(addressPelapor);
        dest.writeString(emailPelapor);
        dest.writeString(relationInsuredPelapor);
    }

    @Override
    public int describeContents() {
        // Zero, because the object carries no file descriptors or other special Parcel contents.
        return 0;
    }

    /**
     * Android looks this field up by name to unparcel the class, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<SubmitClaimPelaporInfoStorage> CREATOR = new Creator<SubmitClaimPelaporInfoStorage>() {
        @Override
        public SubmitClaimPelaporInfoStorage createFromParcel(Parcel in) {
            return new SubmitClaimPelaporInfoStorage(in);
        }

        @Override
        public SubmitClaimPelaporInfoStorage[] newArray(int size) {
            return new SubmitClaimPelaporInfoStorage[size];
        }
    };

    public String getPelaporIsInsured() {
        return pelaporIsInsured;
    }

    public void setPelaporIsInsured(String pelaporIsInsured) {
        this.pelaporIsInsured = pelaporIsInsured;
    }

    public String getNamepelapor() {
        return namepelapor;
    }

    public void setNamepelapor(String namepelapor) {
        this.namepelapor = namepelapor;
    }

    public String getNoHpPelapor() {
        return noHpPelapor;
    }

    public void setNoHpPelapor(String noHpPelapor) {
        this.noHpPelapor = noHpPelapor;
    }

    public String getAddressPelapor() {
        return addressPelapor;
    }

    public void setAddressPelapor(String addressPelapor) {
        this.addressPelapor = addressPelapor;
    }

    public String getEmailPelapor() {
        return emailPelapor;
    }

    public void setEmailPelapor(String emailPelapor) {
        this.emailPelapor = emailPelapor;
    }

    public String getRelationInsuredPelapor() {
        return relationInsuredPelapor;
    }

    public void setRelationInsuredPelapor(String relationInsuredPelapor) {
        this.relationInsuredPelapor = relationInsuredPelapor;
    }
}
