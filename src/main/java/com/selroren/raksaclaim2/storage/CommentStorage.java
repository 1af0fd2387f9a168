/*
 * Holds one row of a review list. The constructor fixes the row kind and the loading flag, and
 * parseComment then fills the text fields from one server JSON object. name and rating start as ""
 * and "0", so they have values even when the JSON lacks those keys, while comment and modDate stay
 * null until parsed.
 */
package com.selroren.raksaclaim2.storage;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * One user review of a workshop, or (viewType 2) the list's load-more row. name and rating are
 * never null, because the adapter calls isEmpty and Float.valueOf on them.
 */
public class CommentStorage {
    /**
     * Set only by the constructor or setViewType; parseComment never touches it, so parsing does
     * not change a row's kind.
     */
    private int viewType;
    private boolean isShowLoading;
    private String name = "";
    private String rating = "0";
    private String comment;
    private String modDate;

    public CommentStorage(int viewType, boolean isShowLoading) {
        this.viewType = viewType;
        this.isShowLoading = isShowLoading;
    }

    /**
     * Each key is copied only when it is present and a JSON primitive, and it is trimmed first. A
     * missing key, or a JSON null (a JsonNull, not a JsonPrimitive), leaves the field as it was,
     * so name stays "" and rating stays "0". A number comes through getAsString as text, so RATING
     * 4.5 becomes "4.5".
     */
    public void parseComment(JsonObject jsonObject) {
        if (jsonObject.get("NAME") != null && jsonObject.get("NAME") instanceof JsonPrimitive) {
            setName(jsonObject.get("NAME").getAsString().trim());
        }

        if (jsonObject.get("RATING") != null && jsonObject.get("RATING") instanceof JsonPrimitive) {
            setRating(jsonObject.get("RATING").getAsString().trim());
        }

        if (jsonObject.get("COMMENT") != null && jsonObject.get("COMMENT") instanceof JsonPrimitive) {
            setComment(jsonObject.get("COMMENT").getAsString().trim());
        }

        if (jsonObject.get("MOD_DATE") != null && jsonObject.get("MOD_DATE") instanceof JsonPrimitive) {
            setModDate(jsonObject.get("MOD_DATE").getAsString().trim());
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getModDate() {
        return modDate;
    }

    public void setModDate(String modDate) {
        this.modDate = modDate;
    }
}
