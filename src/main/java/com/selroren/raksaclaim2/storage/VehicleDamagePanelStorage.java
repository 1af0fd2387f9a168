/*
 * Represents one damage panel in two roles. As a row of VehicleDamagePanelStorageDao, only id and
 * panelName are stored. As a Parcelable item, it also carries the damaged flag between screens.
 * jsonParse fills panelName from server JSON. An object read back from the table through the
 * two-argument constructor starts with damaged false, so a tick lives only in memory and in
 * parcels.
 */
package com.selroren.raksaclaim2.storage;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Entity mapped to table "VEHICLE_DAMAGE_PANEL_STORAGE": one ECPDMG row of the general table.
 * panelName holds its GT_KEY ("P01".."P07"), the code sent in the claim's DAMAGE array. damaged is
 * what the user ticked on the claim screen and is not stored in the table.
 */
public class VehicleDamagePanelStorage implements Parcelable {

    private Long id;
    private String panelName;
    private boolean damaged;

    public VehicleDamagePanelStorage(Long id, String panelName) {
        this.id = id;
        this.panelName = panelName;
    }

    public VehicleDamagePanelStorage() {
    }

    protected VehicleDamagePanelStorage(Parcel in) {
        // writeValue and readValue carry the id as a boxed Long, so a null id comes back null
        // instead of being forced into a number.
        id = (Long) in.readValue(Long.class.getClassLoader());
        panelName = in.readString();
        // The boolean travels as a byte: any nonzero value reads back as true, matching the 1 or 0
        // that writeToParcel writes.
        damaged = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(panelName);
        dest.writeByte((byte) (damaged ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VehicleDamagePanelStorage> CREATOR = new Creator<VehicleDamagePanelStorage>() {
        @Override
        public VehicleDamagePanelStorage createFromParcel(Parcel in) {
            return new VehicleDamagePanelStorage(in);
        }

        @Override
        public VehicleDamagePanelStorage[] newArray(int size) {
            return new VehicleDamagePanelStorage[size];
        }
    };

    /**
     * Copies only a primitive GT_KEY, trimmed, into panelName. id and damaged are untouched, and a
     * missing or non-primitive key leaves panelName as it was.
     */
    public void jsonParse(JsonObject jsonObject) {
        if (jsonObject.get("GT_KEY") != null) {
            if (jsonObject.get("GT_KEY") instanceof JsonPrimitive) {
                setPanelName(jsonObject.get("GT_KEY").getAsString().trim());
            }
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPanelName() {
        return panelName;
    }

    public void setPanelName(String panelName) {
        this.panelName = panelName;
    }

    public boolean isDamaged() {
        return damaged;
    }

    public void setDamaged(boolean damaged) {
        this.damaged = damaged;
    }
}
