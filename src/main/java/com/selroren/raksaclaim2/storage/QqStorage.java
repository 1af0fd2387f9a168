/*
 * Holds one QQ party as two trimmed strings, which qqParse copies from a server JSON object; it
 * has no id and is not stored in a table.
 */
package com.selroren.raksaclaim2.storage;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * One QQ ("qualitate qua") party of a policy, from the QQ array of INFO_POLIS.
 */
public class QqStorage {
    private String qqType;
    private String qqName;

    public QqStorage() {
    }

    /**
     * A missing key or a JSON null leaves that field null, so a party can end up with a name but
     * no type. Values are trimmed, so " A " becomes "A".
     */
    public void qqParse(JsonObject jsonObject) {
        if (jsonObject.get("QQ_TYPE") != null && jsonObject.get("QQ_TYPE") instanceof JsonPrimitive) {
            setQqType(jsonObject.get("QQ_TYPE").getAsString().trim());
        }

        if (jsonObject.get("QQ_NAME") != null && jsonObject.get("QQ_NAME") instanceof JsonPrimitive) {
            setQqName(jsonObject.get("QQ_NAME").getAsString().trim());
        }
    }

    public String getQqType() {
        return qqType;
    }

    public void setQqType(String qqType) {
        this.qqType = qqType;
    }

    public String getQqName() {
        return qqName;
    }

    public void setQqName(String qqName) {
        this.qqName = qqName;
    }
}
