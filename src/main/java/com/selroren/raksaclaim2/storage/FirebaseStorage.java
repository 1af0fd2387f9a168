/*
 * Keeps a push-messaging token and a few boolean flags in the private SharedPreferences file named
 * firebaseStorage, so the values survive app restarts and are shared by every instance. Each
 * getter reads one key with a fixed default, and each setter writes one key through its own
 * editor. clearSpref wipes them all.
 */
package com.selroren.raksaclaim2.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class  FirebaseStorage {
    /**
     * Opened once in the constructor. The platform returns the same preferences object for the
     * same name within a process, so changes made through one instance are visible through the
     * others.
     */
    SharedPreferences spref;

    public static FirebaseStorage newInstance(Context context){
        return new FirebaseStorage(context);
    }

    public FirebaseStorage(Context context){
        spref = context.getSharedPreferences("firebaseStorage", context.MODE_PRIVATE);
    }

    public String getToken(){
        // Returns an empty string, not null, when no token has been stored or after clearSpref.
        return spref.getString("firebaseToken", "");
    }

    public boolean getIsSendToken(){
        return spref.getBoolean("isSendFirebaseToken",false);
    }

    public boolean getIsRefreshClaimProgList(){
        return spref.getBoolean("isRefreshClaimProgList",false);
    }

    public boolean getIsRefreshClaimHistList(){
        return spref.getBoolean("isRefreshClaimHistList",false);
    }

    public boolean getIsRefreshTowingProgList(){
        return spref.getBoolean("isRefreshTowingProgList",false);
    }

    public boolean getIsRefreshTowingHistList() {
        return spref.getBoolean("isRefreshTowingHistList",false);
    }

    public boolean getIsSendingToken() {
        return spref.getBoolean("isSendingToken",false);
    }

    public void setToken(String token){
        SharedPreferences.Editor editor = spref.edit();
        editor.putString("firebaseToken", token);
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // following getToken sees the new token before the write finishes.
        editor.apply();
    }

    public void setIsSendToken(boolean isSendFirebaseToken){
        SharedPreferences.Editor editor = spref.edit();
        editor.putBoolean("isSendFirebaseToken", isSendFirebaseToken);
        editor.apply();
    }

    public void setIsRefreshClaimProgList(boolean isRefreshClaimProgList){
        SharedPreferences.Editor editor = spref.edit();
        editor.putBoolean("isRefreshClaimProgList", isRefreshClaimProgList);
        editor.apply();
    }

    public void setIsRefreshClaimHistList(boolean isRefreshClaimHistList){
        SharedPreferences.Editor editor = spref.edit();
        editor.putBoolean("isRefreshClaimHistList", isRefreshClaimHistList);
        editor.apply();
    }

    public void setIsRefreshTowingProgList(boolean isRefreshTowingProgList){
        SharedPreferences.Editor editor = spref.edit();
        editor.putBoolean("isRefreshTowingProgList", isRefreshTowingProgList);
        editor.apply();
    }

    public void setIsRefreshTowingHistList(boolean isRefreshTowingHistList){
        SharedPreferences.Editor editor = spref.edit();
        editor.putBoolean("isRefreshTowingHistList", isRefreshTowingHistList);
        editor.apply();
    }

    public void setIsSendingToken(boolean isSendingToken) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putBoolean("isSendingToken", isSendingToken);
        editor.apply();
    }

    public void clearSpref(){
        // Removes every key in this file, so each getter falls back to its default of false or an
        // empty string.
        spref.edit().clear().apply();
    }
}
