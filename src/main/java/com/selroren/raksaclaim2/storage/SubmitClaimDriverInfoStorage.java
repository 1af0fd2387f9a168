/*
 * Holds the driver details as ten strings and moves them between Android components as a
 * Parcelable. It has no id and no table, so it lives only in memory and in parcels. The Parcel
 * constructor and writeToParcel handle the ten fields in the same fixed order, and that order is
 * the whole contract between them. Age, job and e-mail have getters but no setters, so within this
 * class they can only be filled from a parcel.
 */
package com.selroren.raksaclaim2.storage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The driver at the time of the accident, filled on step four. driverIsReported is "Y" when
 * the driver is the reporter, else "N". The form has no age, job or e-mail field, so those stay
 * null.
 */
public class SubmitClaimDriverInfoStorage implements Parcelable {
    /**
     * Stored as given; the class itself does not check that it is "Y" or "N".
     */
    private String driverIsReported;
    private String nameDriver;
    private String noHpDriver;
    private String addressDriver;
    private String effectiveDateDriver;
    private String relationInsuredDriver;
    private String typeSimDriver;
    private String ageDriver;
    private String jobDriver;
    private String emailDriver;

    public SubmitClaimDriverInfoStorage() {
    }

    /**
     * Reads the fields back in the same order writeToParcel wrote them; reordering one side alone
     * would shift every later value into the wrong field.
     */
    protected SubmitClaimDriverInfoStorage(Parcel in) {
        driverIsReported = in.readString();
        nameDriver = in.readString();
        noHpDriver = in.readString();
        addressDriver = in.readString();
        effectiveDateDriver = in.readString();
        relationInsuredDriver = in.readString();
        typeSimDriver = in.readString();
        ageDriver = in.readString();
        jobDriver = in.readString();
        emailDriver = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel writes a null string as null, so fields never set come back null on the other
        // side.
        dest.writeString(driverIsReported);
        dest.writeString(nameDriver);
        dest.writeString(noHpDriver);
        dest.writeString(addressDriver);
        dest.writeString(effectiveDateDriver);
        dest.writeString(relationInsuredDriver);
        dest.writeString(typeSimDriver);
        dest.writeString(ageDriver);
        dest.writeString(jobDriver);
        dest.writeString(emailDriver);
    }

    @Override
    public int describeContents() {
        // No file descriptors are in the parcel, so no content flags are reported.
        return 0;
    }

    /**
     * Android uses this CREATOR to rebuild the object from a parcel, and newArray to create typed
     * arrays of it.
     */
    public static final Creator<SubmitClaimDriverInfoStorage> CREATOR = new Creator<SubmitClaimDriverInfoStorage>() {
        @Override
        public SubmitClaimDriverInfoStorage createFromParcel(Parcel in) {
            return new SubmitClaimDriverInfoStorage(in);
        }

        @Override
        public SubmitClaimDriverInfoStorage[] newArray(int size) {
            return new SubmitClaimDriverInfoStorage[size];
        }
    };

    public String getDriverIsReported() {
        return driverIsReported;
    }

    public void setDriverIsReported(String driverIsReported) {
        this.driverIsReported = driverIsReported;
    }

    public String getNameDriver() {
        return nameDriver;
    }

    public void setNameDriver(String nameDriver) {
        this.nameDriver = nameDriver;
    }

    public String getNoHpDriver() {
        return noHpDriver;
    }

    public void setNoHpDriver(String noHpDriver) {
        this.noHpDriver = noHpDriver;
    }

    public String getAddressDriver() {
        return addressDriver;
    }

    public void setAddressDriver(String addressDriver) {
        this.addressDriver = addressDriver;
    }

    public String getEffectiveDateDriver() {
        return effectiveDateDriver;
    }

    public void setEffectiveDateDriver(String effectiveDateDriver) {
        this.effectiveDateDriver = effectiveDateDriver;
    }

    public String getRelationInsuredDriver() {
        return relationInsuredDriver;
    }

    public void setRelationInsuredDriver(String relationInsuredDriver) {
        this.relationInsuredDriver = relationInsuredDriver;
    }

    public String getTypeSimDriver() {
        return typeSimDriver;
    }

    public void setTypeSimDriver(String typeSimDriver) {
        this.typeSimDriver = typeSimDriver;
    }

    /**
     * Like the job and e-mail getters, returns whatever the parcel held; an object made with the
     * no-argument constructor returns null.
     */
    public String getAgeDriver() {
        return ageDriver;
    }

    public String getJobDriver() {
        return jobDriver;
    }

    public String getEmailDriver() {
        return emailDriver;
    }
}
