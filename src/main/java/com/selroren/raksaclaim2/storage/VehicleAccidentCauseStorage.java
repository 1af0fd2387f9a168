/*
 * Entity for one accident-cause entry: a database id, an Indonesian and an English description,
 * and a code. VehicleAccidentCauseStorageDao builds it with the four-argument constructor when
 * reading rows, while jsonParse fills the code and both descriptions from a server object. The id
 * is left to the database.
 */
package com.selroren.raksaclaim2.storage;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Entity mapped to table "VEHICLE_ACCIDENT_CAUSE_STORAGE".
 */
public class VehicleAccidentCauseStorage {

    private Long id;
    private String descIn;
    private String descEn;
    private String gtCode;

    public VehicleAccidentCauseStorage(Long id, String descIn, String descEn, String gtCode) {
        this.id = id;
        this.descIn = descIn;
        this.descEn = descEn;
        this.gtCode = gtCode;
    }

    /**
     * Leaves every field null until set or parsed.
     */
    public VehicleAccidentCauseStorage() {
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
     * Logs the whole object at debug level under tag "CAUSE". It then copies GT_KEY, GT_DESC_1 and
     * GT_DESC_2 only when each is a JSON primitive, without trimming. Absent, JSON null or
     * structured values leave the field unchanged, and the id is never touched.
     */
    public void jsonParse(JsonObject jsonObject) {
        Log.d("CAUSE", "" + jsonObject.toString());

        if (jsonObject.get("GT_KEY") != null) {
            if (jsonObject.get("GT_KEY") instanceof JsonPrimitive) {
                setGtCode(jsonObject.get("GT_KEY").getAsString());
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

    public String getGtCode() {
        return gtCode;
    }

    public void setGtCode(String gtCode) {
        this.gtCode = gtCode;
    }
}
