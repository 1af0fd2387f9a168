/*
 * Holds one entry of a regional search list, a display name plus the province, regency, district
 * and village codes, filled from a JSON object by one of four parse methods chosen by the level
 * being listed. Each method reads a level-specific name key into itemName and two codes, trims
 * them, and leaves every other field as it was, which is null on a fresh instance.
 */
package com.selroren.raksaclaim2.storage;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class SearchDialogStorage {
    private String itemName;
    private String provinceCode;
    private String regencyCode;
    private String villageCode;
    private String districtCode;

    public void provinceParse(JsonObject obj){
        // A key is used only when present and primitive, so a missing key, JSON null, object or
        // array is skipped; getAsString turns a numeric code such as 31 into "31".
        if(obj.get("PROVINCE_NAME") != null && obj.get("PROVINCE_NAME") instanceof JsonPrimitive)
            setItemName(obj.get("PROVINCE_NAME").getAsString().trim());

        if(obj.get("PROVINCE_CODE") != null && obj.get("PROVINCE_CODE") instanceof JsonPrimitive)
            setProvinceCode(obj.get("PROVINCE_CODE").getAsString().trim());
    }

    /**
     * A district entry also carries its parent regency code; for example a DISTRICT_NAME of "
     * Central " gives itemName "Central", and provinceCode and villageCode stay untouched.
     */
    public void districtParse(JsonObject obj){
        if(obj.get("DISTRICT_NAME") != null && obj.get("DISTRICT_NAME") instanceof JsonPrimitive)
            setItemName(obj.get("DISTRICT_NAME").getAsString().trim());

        if(obj.get("DISTRICT_CODE") != null && obj.get("DISTRICT_CODE") instanceof JsonPrimitive)
            setDistrictCode(obj.get("DISTRICT_CODE").getAsString().trim());

        if(obj.get("REGENCY_CODE") != null && obj.get("REGENCY_CODE") instanceof JsonPrimitive)
            setRegencyCode(obj.get("REGENCY_CODE").getAsString().trim());
    }

    /**
     * A village entry carries its parent district code alongside its own village code.
     */
    public void villageParse(JsonObject obj){
        if(obj.get("VILLAGE_NAME") != null && obj.get("VILLAGE_NAME") instanceof JsonPrimitive)
            setItemName(obj.get("VILLAGE_NAME").getAsString().trim());

        if(obj.get("DISTRICT_CODE") != null && obj.get("DISTRICT_CODE") instanceof JsonPrimitive)
            setDistrictCode(obj.get("DISTRICT_CODE").getAsString().trim());

        if(obj.get("VILLAGE_CODE") != null && obj.get("VILLAGE_CODE") instanceof JsonPrimitive)
            setVillageCode(obj.get("VILLAGE_CODE").getAsString().trim());
    }
    /**
     * A regency entry carries its parent province code alongside its own regency code.
     */
    public void regencyParse(JsonObject obj){
        if(obj.get("REGENCY_NAME") != null && obj.get("REGENCY_NAME") instanceof JsonPrimitive)
            setItemName(obj.get("REGENCY_NAME").getAsString().trim());

        if(obj.get("PROVINCE_CODE") != null && obj.get("PROVINCE_CODE") instanceof JsonPrimitive)
            setProvinceCode(obj.get("PROVINCE_CODE").getAsString().trim());

        if(obj.get("REGENCY_CODE") != null && obj.get("REGENCY_CODE") instanceof JsonPrimitive)
            setRegencyCode(obj.get("REGENCY_CODE").getAsString().trim());
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getRegencyCode() {
        return regencyCode;
    }

    public void setRegencyCode(String regencyCode) {
        this.regencyCode = regencyCode;
    }

    public String getVillageCode() {
        return villageCode;
    }

    public void setVillageCode(String villageCode) {
        this.villageCode = villageCode;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }
}
