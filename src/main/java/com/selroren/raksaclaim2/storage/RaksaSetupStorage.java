/*
 * Serves both as a greenDAO row and as a parse target. RaksaSetupStorageDao builds it through the
 * four-argument constructor when it reads rows, while jsonParse fills label, url and description
 * from one server object and never touches id.
 */
package com.selroren.raksaclaim2.storage;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Entity mapped to table "RAKSA_SETUP_STORAGE": one ECSETUP row of the general table. label is
 * GT_KEY, url is GT_DESC_1 (the Indonesian or only value) and description is GT_DESC_2 (English).
 */
public class RaksaSetupStorage {

    private Long id;
    private String label;
    private String url;
    private String description;

    public RaksaSetupStorage(Long id, String label, String url, String description) {
        this.id = id;
        this.label = label;
        this.url = url;
        this.description = description;
    }

    public RaksaSetupStorage() {
    }

    /**
     * Each key is copied only when it is present and a JSON primitive, and it is trimmed first;
     * otherwise the field keeps its value, which is null on a new object. label goes into the
     * table's UNIQUE LABEL column, so a second row with the same GT_KEY collides with the first
     * when it is stored.
     */
    public void jsonParse(JsonObject jsonObject) {
        if (jsonObject.get("GT_KEY") != null) {
            if (jsonObject.get("GT_KEY") instanceof JsonPrimitive) {
                setLabel(jsonObject.get("GT_KEY").getAsString().trim());
            }
        }

        if (jsonObject.get("GT_DESC_1") != null) {
            if (jsonObject.get("GT_DESC_1") instanceof JsonPrimitive) {
                setUrl(jsonObject.get("GT_DESC_1").getAsString().trim());
            }
        }

        if (jsonObject.get("GT_DESC_2") != null) {
            if (jsonObject.get("GT_DESC_2") instanceof JsonPrimitive) {
                setDescription(jsonObject.get("GT_DESC_2").getAsString().trim());
            }
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
