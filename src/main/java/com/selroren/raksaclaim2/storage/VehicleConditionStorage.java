/*
 * Holds one vehicle condition entry: a database id, a cause code, and an Indonesian and an English
 * description. jsonParse fills the code and descriptions from a server object. The constructor
 * takes the code second, not last as in VehicleAccidentCauseStorage.
 */
package com.selroren.raksaclaim2.storage;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class VehicleConditionStorage {
    private Long id;
    private String descIn;
    private String descEn;
    private String causeCode;

    /**
     * The argument order is id, causeCode, descIn, descEn.
     */
    public VehicleConditionStorage(Long id, String causeCode, String descIn, String descEn) {
        this.id = id;
        this.causeCode = causeCode;
        this.descIn = descIn;
        this.descEn = descEn;
    }

    public VehicleConditionStorage() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDescIn() {
        return descIn;
    }

    public void setDescIn(String descIn) {
        this.descIn = descIn;
    }

    public String getDescEn() {
        return descEn;
    }

    public void setDescEn(String descEn) {
        this.descEn = descEn;
    }

    /**
     * Logs the object under tag "CAUSE", then reads GT_KEY, GT_DESC_1 and GT_DESC_2 only when each
     * is a JSON primitive. Only the code is trimmed, so " 01 " becomes "01" while descriptions
     * keep their spaces. Missing, JSON null or structured values leave fields unchanged.
     */
    public void jsonParse(JsonObject jsonObject) {
        Log.d("CAUSE", "" + jsonObject.toString());

        if (jsonObject.get("GT_KEY") != null) {
            if (jsonObject.get("GT_KEY") instanceof JsonPrimitive) {
                setCauseCode(jsonObject.get("GT_KEY").getAsString().trim());
            }
        }

        if (jsonObject.get("GT_DESC_1") != null) {
            if (jsonObject.get("GT_DESC_1") instanceof JsonPrimitive) {
                setDescIn(jsonObject.get("GT_DESC_1").getAsString());
            }
        }

        if (jsonObject.get("GT_DESC_2") != null) {
            if (jsonObject.get("GT_DESC_2") instanceof JsonPrimitive) {
                setDescEn(jsonObject.get("GT_DESC_2").getAsString());
            }
        }

    }

    public String getCauseCode() {
        return causeCode;
    }

    public void setCauseCode(String causeCode) {
        this.causeCode = causeCode;
    }
}
