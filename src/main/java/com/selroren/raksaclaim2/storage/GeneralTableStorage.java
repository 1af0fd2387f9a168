/*
 * Holds one row of a generic code table as plain fields. It is filled either by the greenDAO
 * constructor when reading from the database or by generalTableParse from a server JSON object.
 * The order of the ten-argument constructor matches the column order the DAO reads, and the DAO
 * binds and reads each column through the accessors.
 */
package com.selroren.raksaclaim2.storage;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class GeneralTableStorage {
    /**
     * Row key. It is null until the entity is inserted, when the DAO writes the new row id back
     * through setGeneraltableId.
     */
    private Long generaltableId;
    private String gtCode;
    private String gtKey;
    private String gtDesc1;
    private String gtDesc2;
    private String modDate;
    private String userId;
    /**
     * Kept as text, not a boolean, and passed through unchanged from JSON or the database.
     */
    private String discontinue;
    private String gtDesc3;
    private String gtDesc4;

    /**
     * Argument order must match the column indexes 0 to 9 used by
     * GeneralTableStorageDao.readEntity. Swapping two String arguments would still compile but put
     * values in the wrong fields.
     */
    public GeneralTableStorage(Long generaltableId, String gtCode, String gtKey,
                               String gtDesc1, String gtDesc2, String modDate, String userId,
                               String discontinue, String gtDesc3, String gtDesc4) {
        this.generaltableId = generaltableId;
        this.gtCode = gtCode;
        this.gtKey = gtKey;
        this.gtDesc1 = gtDesc1;
        this.gtDesc2 = gtDesc2;
        this.modDate = modDate;
        this.userId = userId;
        this.discontinue = discontinue;
        this.gtDesc3 = gtDesc3;
        this.gtDesc4 = gtDesc4;
    }

    /**
     * Leaves every field null. generalTableParse then fills only the keys it finds.
     */
    public GeneralTableStorage() {
    }

    /**
     * Copies each known key into its field only when the value is a JSON primitive. A missing key,
     * a JSON null, an object or an array leaves the field untouched, so values set earlier
     * survive. Numbers are taken as their string form, so a GT_KEY of 5 becomes "5". The id is
     * never read from JSON, so it stays as it was.
     */
    public JsonArray generalTableParse(JsonObject generaltableBody) {
        if (generaltableBody.get("GT_CODE") != null && generaltableBody.get("GT_CODE") instanceof JsonPrimitive) {
            setGtCode(generaltableBody.get("GT_CODE").getAsString());
        }
        if (generaltableBody.get("GT_KEY") != null && generaltableBody.get("GT_KEY") instanceof JsonPrimitive) {
            setGtKey(generaltableBody.get("GT_KEY").getAsString());
        }
        // The JSON keys put an underscore before the digit (GT_DESC_1), unlike the table column
        // names (GT_DESC1). Renaming one spelling does not rename the other.
        if (generaltableBody.get("GT_DESC_1") != null && generaltableBody.get("GT_DESC_1") instanceof JsonPrimitive) {
            setGtDesc1(generaltableBody.get("GT_DESC_1").getAsString());
        }
        if (generaltableBody.get("GT_DESC_2") != null && generaltableBody.get("GT_DESC_2") instanceof JsonPrimitive) {
            setGtDesc2(generaltableBody.get("GT_DESC_2").getAsString());
        }
        if (generaltableBody.get("MOD_DATE") != null && generaltableBody.get("MOD_DATE") instanceof JsonPrimitive) {
            setModDate(generaltableBody.get("MOD_DATE").getAsString());
        }
        if (generaltableBody.get("USER_ID") != null && generaltableBody.get("USER_ID") instanceof JsonPrimitive) {
            setUserId(generaltableBody.get("USER_ID").getAsString());
        }
        if (generaltableBody.get("DISCONTINUE") != null && generaltableBody.get("DISCONTINUE") instanceof JsonPrimitive) {
            setDiscontinue(generaltableBody.get("DISCONTINUE").getAsString());
        }
        if (generaltableBody.get("GT_DESC_3") != null && generaltableBody.get("GT_DESC_3") instanceof JsonPrimitive) {
            setGtDesc3(generaltableBody.get("GT_DESC_3").getAsString());
        }
        if (generaltableBody.get("GT_DESC_4") != null && generaltableBody.get("GT_DESC_4") instanceof JsonPrimitive) {
            setGtDesc4(generaltableBody.get("GT_DESC_4").getAsString());
        }
        return null;
    }

    public Long getGeneraltableId() {
        return this.generaltableId;
    }

    public void setGeneraltableId(Long generaltableId) {
        this.generaltableId = generaltableId;
    }

    public String getGtCode() {
        return this.gtCode;
    }

    public void setGtCode(String gtCode) {
        this.gtCode = gtCode;
    }

    public String getGtKey() {
        return this.gtKey;
    }

    public void setGtKey(String gtKey) {
        this.gtKey = gtKey;
    }

    public String getGtDesc1() {
        return this.gtDesc1;
    }

    public void setGtDesc1(String gtDesc1) {
        this.gtDesc1 = gtDesc1;
    }

    public String getGtDesc2() {
        return this.gtDesc2;
    }

    public void setGtDesc2(String gtDesc2) {
        this.gtDesc2 = gtDesc2;
    }

    public String getModDate() {
        return this.modDate;
    }

    public void setModDate(String modDate) {
        this.modDate = modDate;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDiscontinue() {
        return this.discontinue;
    }

    public void setDiscontinue(String discontinue) {
        this.discontinue = discontinue;
    }

    public String getGtDesc3() {
        return this.gtDesc3;
    }

    public void setGtDesc3(String gtDesc3) {
        this.gtDesc3 = gtDesc3;
    }

    public String getGtDesc4() {
        return this.gtDesc4;
    }

    public void setGtDesc4(String gtDesc4) {
        this.gtDesc4 = gtDesc4;
    }

    public void getGeneralTableClass() {

    }
}
