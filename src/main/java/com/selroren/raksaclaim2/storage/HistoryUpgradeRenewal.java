/*
 * Holds one vehicle record for a list screen. It pairs a view-type code and a loading flag, which
 * only the constructor and setters set, with seven vehicle strings that upgradeAndRenewalParse
 * fills from a Gson JsonObject. The parser copies each known key that holds a JSON primitive into
 * its field through the matching setter, trimming the text first. Keys that are missing or hold a
 * non-primitive value leave the field as it was, so fields never filled stay null.
 */
package com.selroren.raksaclaim2.storage;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class HistoryUpgradeRenewal {
    private int viewType;
    private boolean isShowLoading;
    private String noReg;
    private String vehMake;
    private String vehCat;
    private String vehModel;
    private String vehPlate;
    private String isRenewal;
    private String statusDesc;

    public HistoryUpgradeRenewal(int viewType, boolean isShowLoading) {
        this.viewType = viewType;
        this.isShowLoading = isShowLoading;
    }

    /**
     * jsonObject must be non-null, since the first get call runs on it without a check. Each block
     * calls getAsString only after the instanceof test. Gson's JsonNull is not a JsonPrimitive, so
     * an explicit null value is skipped rather than converted. A numeric or boolean primitive
     * becomes its text form, so 42 gives "42". The trim removes surrounding whitespace, so " B
     * 1234 XY " is stored as "B 1234 XY".
     */
    public void upgradeAndRenewalParse(JsonObject jsonObject, String username) {
        if(jsonObject.get("NO_REG") != null && jsonObject.get("NO_REG") instanceof JsonPrimitive){
            setNoReg(jsonObject.get("NO_REG").getAsString().trim());


        }
        if(jsonObject.get("VEHICLE_MAKE") != null && jsonObject.get("VEHICLE_MAKE") instanceof JsonPrimitive){
            setVehMake(jsonObject.get("VEHICLE_MAKE").getAsString().trim());


        }
        if(jsonObject.get("VEHICLE_CATEGORY") != null && jsonObject.get("VEHICLE_CATEGORY") instanceof JsonPrimitive){
            setVehCat(jsonObject.get("VEHICLE_CATEGORY").getAsString().trim());


        }
        if(jsonObject.get("VEHICLE_MODEL") != null && jsonObject.get("VEHICLE_MODEL") instanceof JsonPrimitive){
            setVehModel(jsonObject.get("VEHICLE_MODEL").getAsString().trim());


        }
        if(jsonObject.get("VEHICLE_PLATE") != null && jsonObject.get("VEHICLE_PLATE") instanceof JsonPrimitive){
            setVehPlate(jsonObject.get("VEHICLE_PLATE").getAsString().trim());


        }
        // IS_RENEWAL is kept as the trimmed string as sent, with no conversion to a boolean here,
        // so a JSON true is stored as "true".
        if(jsonObject.get("IS_RENEWAL") != null && jsonObject.get("IS_RENEWAL") instanceof JsonPrimitive){
            setIsRenewal(jsonObject.get("IS_RENEWAL").getAsString().trim());


        }
        if(jsonObject.get("STATUS_DESC") != null && jsonObject.get("STATUS_DESC") instanceof JsonPrimitive){
            setStatusDesc(jsonObject.get("STATUS_DESC").getAsString().trim());


        }
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isShowLoading() {
        return isShowLoading;
    }

    public void setShowLoading(boolean showLoading) {
        isShowLoading = showLoading;
    }

    public String getNoReg() {
        return noReg;
    }

    public void setNoReg(String noReg) {
        this.noReg = noReg;
    }

    public String getVehMake() {
        return vehMake;
    }

    public void setVehMake(String vehMake) {
        this.vehMake = vehMake;
    }

    public String getVehCat() {
        return vehCat;
    }

    public void setVehCat(String vehCat) {
        this.vehCat = vehCat;
    }

    public String getVehModel() {
        return vehModel;
    }

    public void setVehModel(String vehModel) {
        this.vehModel = vehModel;
    }

    public String getVehPlate() {
        return vehPlate;
    }

    public void setVehPlate(String vehPlate) {
        this.vehPlate = vehPlate;
    }

    public String getIsRenewal() {
        return isRenewal;
    }

    public void setIsRenewal(String isRenewal) {
        this.isRenewal = isRenewal;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }


}
