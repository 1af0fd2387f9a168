package com.selroren.raksaclaim2.storage;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * One row of a claim's or towing's detail: a claim document (DOCUMENT_CLAIM), a follow-up entry
 * (FUA_LIST) or a towing information entry (INFORMATION). fuaNum is the display number the
 * screen assigns.
 */
public class ClaimHistoryDetailStorage {
    private String fuaNum;
    private String fuaDate;
    private String remarks;
    private int imageType;
    private String imageLink;

    public ClaimHistoryDetailStorage() {
    }

    /**
     * Reads a DOCUMENT_CLAIM or FUA_LIST element. A document carries IMAGE_TYPE (1 id card,
     * 2 vehicle certificate, 3 driving licence, 4 damage, 5 supporting document, 6 SPK),
     * IMAGE_LINK and REMARKS (its file name); a follow-up carries FUA_DATE and REMARKS.
     */
    public void claimDetailJsonParse(JsonObject jsonObject) {
        if (jsonObject.get("IMAGE_TYPE") != null && jsonObject.get("IMAGE_TYPE") instanceof JsonPrimitive) {
            setImageType(Integer.parseInt(jsonObject.get("IMAGE_TYPE").getAsString().trim()));
        }

        if (jsonObject.get("IMAGE_LINK") != null && jsonObject.get("IMAGE_LINK") instanceof JsonPrimitive) {
            setImageLink(jsonObject.get("IMAGE_LINK").getAsString().trim());
        }

        if (jsonObject.get("REMARKS") != null && jsonObject.get("REMARKS") instanceof JsonPrimitive) {
            setRemarks(jsonObject.get("REMARKS").getAsString().trim());
        }

        if (jsonObject.get("FUA_DATE") != null && jsonObject.get("FUA_DATE") instanceof JsonPrimitive) {
            setFuaDate(jsonObject.get("FUA_DATE").getAsString().trim());
        }
    }

    /**
     * Reads an INFORMATION element of a towing detail: DATE and REMARKS.
     */
    public void parseTowingInfo(JsonObject jsonObject) {
        if (jsonObject.get("DATE") != null && jsonObject.get("DATE") instanceof JsonPrimitive) {
            setFuaDate(jsonObject.get("DATE").getAsString().trim());
        }

        if (jsonObject.get("REMARKS") != null && jsonObject.get("REMARKS") instanceof JsonPrimitive) {
            setRemarks(jsonObject.get("REMARKS").getAsString().trim());
        }
    }

    public String getFuaNum() {
        return fuaNum;
    }

    public void setFuaNum(String fuaNum) {
        this.fuaNum = fuaNum;
    }

    public String getFuaDate() {
        return fuaDate;
    }

    public void setFuaDate(String fuaDate) {
        this.fuaDate = fuaDate;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }
}
