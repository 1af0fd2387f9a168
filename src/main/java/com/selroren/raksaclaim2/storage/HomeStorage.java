/*
 * Plain holder for one entry that pairs a title, an int resource id, an Intent and an int code.
 * Values come in through the four-argument constructor or the setters. The code has no setter, so
 * it keeps the constructor value, or 0 after the empty constructor.
 */
package com.selroren.raksaclaim2.storage;

import android.content.Intent;

public class HomeStorage {
    private String  title;
    private int resourceId;
    private Intent intentDest;
    private int intentDestCode;

    public HomeStorage() {
    }

    public HomeStorage(String title, int resourceId, Intent intentDest, int intentDestCode) {
        this.title = title;
        this.resourceId = resourceId;
        this.intentDest = intentDest;
        this.intentDestCode = intentDestCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public Intent getIntentDest() {
        return intentDest;
    }

    public void setIntentDest(Intent intentDest) {
        this.intentDest = intentDest;
    }

    public int getIntentDestCode() {
        return intentDestCode;
    }
}
