/*
 * Holds one row of a simulation list. The constructor fixes dataType, the row kind and the loading
 * flag. simulationProgressMainListParse then copies the vehicle or property fields, and a status
 * text chosen by language, from one JSON object. ProgressSimulationStorage overrides the parse and
 * calls this one first before reading its own keys, so a change to the keys read here affects both
 * lists. Of the constructor values, only isShowLoading has a setter; dataType and viewType stay
 * fixed for the object's life.
 */
package com.selroren.raksaclaim2.storage;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * One finished simulation (a vehicle, or a FIRE property shown by address), or, with a
 * null dataType and viewType 2, the list's load-more row.
 */
public class HistorySimulationStorage {

    private String dataType;
    private int viewType;
    private boolean isShowLoading;
    private String regNum;
    /**
     * Initialised to "" so it stays non-null when the JSON has no UW_CLASS key; every other text
     * field starts as null.
     */
    private String uwClass = "";
    private String vehMake, vehCategory, vehType, vehPlate;
    private String address, stateProvince, postalCode;
    private String status;

    public HistorySimulationStorage(String dataType, int viewType, boolean isShowLoading) {
        this.dataType = dataType;
        this.viewType = viewType;
        this.isShowLoading = isShowLoading;
    }

    /**
     * The status text is STATUS_DESC_ID for language "id" and STATUS_DESC_EN otherwise.
     */
    public void simulationProgressMainListParse(JsonObject jsonObject, String language) {
        // Each optional key is taken only when it is present and a JSON primitive, then trimmed. A
        // missing key or a JSON null leaves the earlier value in place, so parsing again with a
        // sparser object keeps the old data.
        if (jsonObject.get("NO_REG") != null && jsonObject.get("NO_REG") instanceof JsonPrimitive) {
            setRegNum(jsonObject.get("NO_REG").getAsString().trim());
        }

        if (jsonObject.get("UW_CLASS") != null && jsonObject.get("UW_CLASS") instanceof JsonPrimitive) {
            setUwClass(jsonObject.get("UW_CLASS").getAsString().trim());
        }

        if (jsonObject.get("VEHICLE_MAKE") != null && jsonObject.get("VEHICLE_MAKE") instanceof JsonPrimitive) {
            setVehMake(jsonObject.get("VEHICLE_MAKE").getAsString().trim());
        }

        if (jsonObject.get("VEHICLE_CATEGORY") != null && jsonObject.get("VEHICLE_CATEGORY") instanceof JsonPrimitive) {
            setVehCategory(jsonObject.get("VEHICLE_CATEGORY").getAsString().trim());
        }

        if (jsonObject.get("VEHICLE_MODEL") != null && jsonObject.get("VEHICLE_MODEL") instanceof JsonPrimitive) {
            // The VEHICLE_MODEL key fills the vehType field; the key and the field have different
            // names.
            setVehType(jsonObject.get("VEHICLE_MODEL").getAsString().trim());
        }

        // Unlike the other keys, a missing or non-primitive plate is replaced by "-", so vehPlate
        // is never null after a parse. A plate made only of spaces trims to "", not "-".
        if (jsonObject.get("VEHICLE_PLATE") != null && jsonObject.get("VEHICLE_PLATE") instanceof JsonPrimitive) {
            setVehPlate(jsonObject.get("VEHICLE_PLATE").getAsString().trim());
        } else {
            setVehPlate("-");
        }

        if (jsonObject.get("ADDRESS") != null && jsonObject.get("ADDRESS") instanceof JsonPrimitive) {
            setAddress(jsonObject.get("ADDRESS").getAsString().trim());
        }

        if (jsonObject.get("STATE_PROVINCE") != null && jsonObject.get("STATE_PROVINCE") instanceof JsonPrimitive) {
            setStateProvince(jsonObject.get("STATE_PROVINCE").getAsString().trim());
        }

        if (jsonObject.get("POSTAL_CODE") != null && jsonObject.get("POSTAL_CODE") instanceof JsonPrimitive) {
            setPostalCode(jsonObject.get("POSTAL_CODE").getAsString().trim());
        }

        // language must be non-null, because equalsIgnoreCase is called on it. The match ignores
        // case, so "ID" and "id" both pick STATUS_DESC_ID, and any other code, such as "en" or
        // "fr", picks STATUS_DESC_EN. If the chosen key is missing, status keeps its previous
        // value even when the other language's key is present.
        String statusKey = language.equalsIgnoreCase("id") ? "STATUS_DESC_ID" : "STATUS_DESC_EN";
        if (jsonObject.get(statusKey) != null && jsonObject.get(statusKey) instanceof JsonPrimitive) {
            setStatus(jsonObject.get(statusKey).getAsString().trim());
        }
    }

    public String getDataType() {
        return dataType;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean isShowLoading() {
        return isShowLoading;
    }

    public void setShowLoading(boolean showLoading) {
        isShowLoading = showLoading;
    }

    public String getRegNum() {
        return regNum;
    }

    public void setRegNum(String regNum) {
        this.regNum = regNum;
    }

    /**
     * Never null; "FIRE" for a property simulation.
     */
    public String getUwClass() {
        return uwClass;
    }

    public void setUwClass(String uwClass) {
        this.uwClass = uwClass;
    }

    public String getVehMake() {
        return vehMake;
    }

    public void setVehMake(String vehMake) {
        this.vehMake = vehMake;
    }

    public String getVehCategory() {
        return vehCategory;
    }

    public void setVehCategory(String vehCategory) {
        this.vehCategory = vehCategory;
    }

    public String getVehType() {
        return vehType;
    }

    public void setVehType(String vehType) {
        this.vehType = vehType;
    }

    public String getVehPlate() {
        return vehPlate;
    }

    public void setVehPlate(String vehPlate) {
        this.vehPlate = vehPlate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStateProvince() {
        return stateProvince;
    }

    public void setStateProvince(String stateProvince) {
        this.stateProvince = stateProvince;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
