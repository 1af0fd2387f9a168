/*
 * Holds one row of a vehicle upgrade or renewal list: the row kind (dataType, viewType and a
 * loading flag) is set by the constructor, and the vehicle and status fields are then filled from
 * a Gson JsonObject by upgradeMainListParse. Each field is read only when its key holds a JSON
 * primitive, and the value is trimmed. A missing or structured value leaves the field as it was,
 * except the plate, which falls back to "-".
 */
package com.selroren.raksaclaim2.storage;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class UpgradeRenewalStorage {

    private String dataType;
    private int viewType;
    private String regNum, vehType, vehMake, vehCategory, vehPlate, isRenewal;
    /**
     * statusPosition is reset to 0 by every parse, while statusAmount changes only through its
     * setter.
     */
    private int statusAmount, statusPosition;
    private String status;
    /**
     * Set only through the constructor or setShowLoading.
     */
    private boolean isShowLoading;

    public UpgradeRenewalStorage(String dataType, int viewType, boolean isShowLoading) {
        this.dataType = dataType;
        this.viewType = viewType;
        this.isShowLoading = isShowLoading;
    }

    /**
     * Reads seven keys into seven fields. A key that is absent, JSON null (a JsonNull, not a
     * JsonPrimitive), an object or an array leaves its field unchanged, so a reused instance can
     * keep values from an earlier row. For example, {"NO_REG":" B 123 "} sets regNum to "B 123".
     */
    public void upgradeMainListParse(JsonObject jsonObject, String dataType){
        // Each parse starts the status position from the first entry again.
        statusPosition = 0;

        if (jsonObject.get("NO_REG") != null) {
            if (jsonObject.get("NO_REG") instanceof JsonPrimitive) {
                setRegNum(jsonObject.get("NO_REG").getAsString().trim());
            }
        }

        if (jsonObject.get("VEHICLE_MAKE") != null) {
            if (jsonObject.get("VEHICLE_MAKE") instanceof JsonPrimitive) {
                setVehMake(jsonObject.get("VEHICLE_MAKE").getAsString().trim());
            }
        }

        if (jsonObject.get("VEHICLE_CATEGORY") != null) {
            if (jsonObject.get("VEHICLE_CATEGORY") instanceof JsonPrimitive) {
                setVehCategory(jsonObject.get("VEHICLE_CATEGORY").getAsString().trim());
            }
        }

        if (jsonObject.get("VEHICLE_MODEL") != null) {
            if (jsonObject.get("VEHICLE_MODEL") instanceof JsonPrimitive) {
                setVehType(jsonObject.get("VEHICLE_MODEL").getAsString().trim());
            }
        }

        // Unlike the other fields, the plate gets "-" when the key is missing or not a primitive,
        // including JSON null. After any parse vehPlate is therefore never null.
        if (jsonObject.get("VEHICLE_PLATE") != null) {
            if (jsonObject.get("VEHICLE_PLATE") instanceof JsonPrimitive) {
                setVehPlate(jsonObject.get("VEHICLE_PLATE").getAsString().trim());
            } else {
                setVehPlate("-");
            }
        } else {
            setVehPlate("-");
        }

        // Kept as text. Gson's getAsString turns a boolean primitive true into "true" and a number
        // such as 1 into "1".
        if (jsonObject.get("IS_RENEWAL") != null) {
            if (jsonObject.get("IS_RENEWAL") instanceof JsonPrimitive) {
                setIsRenewal(jsonObject.get("IS_RENEWAL").getAsString().trim());
            }
        }

        // STATUS_DESC fills status. Nothing here touches statusAmount.
        if (jsonObject.get("STATUS_DESC") != null) {
            if (jsonObject.get("STATUS_DESC") instanceof JsonPrimitive) {
                setStatus(jsonObject.get("STATUS_DESC").getAsString().trim());
            }
        }
    }

    // region getter & setter

    public String getRegNum() {
        return regNum;
    }

    public void setRegNum(String regNum) {
        this.regNum = regNum;
    }

    public String getVehType() {
        return vehType;
    }

    public void setVehType(String vehType) {
        this.vehType = vehType;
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

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getVehPlate() {
        return vehPlate;
    }

    public void setVehPlate(String vehPlate) {
        this.vehPlate = vehPlate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsRenewal() {
        return isRenewal;
    }

    public void setIsRenewal(String isRenewal) {
        this.isRenewal = isRenewal;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getStatusAmount() {
        return statusAmount;
    }

    public void setStatusAmount(int statusAmount) {
        this.statusAmount = statusAmount;
    }

    public int getStatusPosition() {
        return statusPosition;
    }

    public void setStatusPosition(int statusPosition) {
        this.statusPosition = statusPosition;
    }

    public boolean isShowLoading() {
        return isShowLoading;
    }

    public void setShowLoading(boolean showLoading) {
        isShowLoading = showLoading;
    }

    // endregion
}
