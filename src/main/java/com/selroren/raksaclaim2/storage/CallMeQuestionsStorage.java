/*
 * Holds one call-me question in Indonesian and English. questionParse fills it from server JSON,
 * or the DAO fills it from a database row through the four-argument constructor.
 */
package com.selroren.raksaclaim2.storage;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Entity mapped to table "CALL_ME_QUESTIONS_STORAGE": one general-table row (GT_KEY, GT_DESC_1 Indonesian,
 * GT_DESC_2 English).
 */
public class CallMeQuestionsStorage {

    /**
     * Null until the row is inserted; the DAO's updateKeyAfterInsert then stores the new row id
     * here.
     */
    private Long id;
    private String gtKey;
    private String indonesia;
    private String english;

    public CallMeQuestionsStorage(Long id, String gtKey, String indonesia, String english) {
        this.id = id;
        this.gtKey = gtKey;
        this.indonesia = indonesia;
        this.english = english;
    }

    public CallMeQuestionsStorage() {
    }

    /**
     * GT_KEY is trimmed, so " Q1 " and "Q1" map to the same unique key, while GT_DESC_1 and
     * GT_DESC_2 are kept as sent. A key that is missing, a JSON null or not a primitive is
     * skipped, and the field keeps its previous value, which on a fresh object is null.
     */
    public void questionParse(JsonObject jsonObject) {
        if (jsonObject.get("GT_KEY") != null) {
            if (jsonObject.get("GT_KEY") instanceof JsonPrimitive) {
                setGtKey(jsonObject.get("GT_KEY").getAsString().trim());
            }
        }

        if (jsonObject.get("GT_DESC_1") != null) {
            if (jsonObject.get("GT_DESC_1") instanceof JsonPrimitive) {
                setIndonesia(jsonObject.get("GT_DESC_1").getAsString());
            }
        }

        if (jsonObject.get("GT_DESC_2") != null) {
            if (jsonObject.get("GT_DESC_2") instanceof JsonPrimitive) {
                setEnglish(jsonObject.get("GT_DESC_2").getAsString());
            }
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGtKey() {
        return gtKey;
    }

    public void setGtKey(String gtKey) {
        this.gtKey = gtKey;
    }

    public String getIndonesia() {
        return indonesia;
    }

    public void setIndonesia(String indonesia) {
        this.indonesia = indonesia;
    }

    public String getEnglish() {
        return english;
    }

    public void setEnglish(String english) {
        this.english = english;
    }
}
