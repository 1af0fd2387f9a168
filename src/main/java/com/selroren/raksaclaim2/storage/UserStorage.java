/*
 * Wraps the private "userData" SharedPreferences file with typed getters and setters for login,
 * profile, claim progress flags, badge counts and linked-account emails. Each getter returns a
 * fixed default when its key was never written or after clearSpref. Each setter opens its own
 * editor and calls apply, which updates memory at once and writes to disk in the background.
 * Temporary claim objects are stored as Gson JSON strings: setTempClaimData and
 * saveAllTempClaimData write them, and getTempClaimData reads them back into a Bundle using keys
 * and types given in matching order.
 */
package com.selroren.raksaclaim2.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserStorage {
    /**
     * Every getter and setter goes through this one preferences object.
     */
    SharedPreferences spref;
    Context context;

    /**
     * Creates a new wrapper on each call. Android returns the same SharedPreferences object for
     * the same file name within a process, so separate wrappers see each other's writes.
     */
    public static UserStorage getUserStorage(Context context) {
        return new UserStorage(context);
    }

    public UserStorage(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE.
        spref = context.getSharedPreferences("userData", 0);
    }

    public String getActivityState() {
        // Defaults to "term_and_condition" when no state has been saved, for example on first
        // launch or after clearSpref.
        return spref.getString("state", "term_and_condition");
    }

    public String getUsername() {
        return spref.getString("username", "");
    }

    public String getUserId() {
        return spref.getString("userId", "");
    }

    public String getToken() {
        return spref.getString("token", "");
    }

    public String getAddress() {
        return spref.getString("address", "");
    }

    public String getName() {
        return spref.getString("name", "");
    }

    public String getHomeNum() {
        return spref.getString("homeNum", "");
    }

    public String getWorkNum() {
        return spref.getString("workNum", "");
    }

    public String getMobileNum1() {
        return spref.getString("mobileNum1", "");
    }

    public String getMobileNum2() {
        return spref.getString("mobileNum2", "");
    }

    /**
     * Boolean flags here default to false until set.
     */
    public boolean getIsSubmitProfile() {
        return spref.getBoolean("isSubmitProfile", false);
    }

    public boolean getIsMasterData() {
        return spref.getBoolean("isMasterData", false);
    }

    public boolean getIsPendingClaim() {
        return spref.getBoolean("isPendingClaim", false);
    }

    public String getClaimRegNum() {
        return spref.getString("claimRegNum", "");
    }

    /**
     * Read under the key "hasGetPolicy", the same key setGetPolicy writes.
     */
    public boolean hasGetPolicy() {
        return spref.getBoolean("hasGetPolicy", false);
    }

    public boolean getIsUploadingClaim() {
        return spref.getBoolean("isUploadingClaim", false);
    }

    public String getSuccessClaimMessage() {
        return spref.getString("successClaimMessage", "");
    }

    /**
     * keys[i] is paired with types[i], so types needs at least as many entries as keys. Each key
     * must be the full stored key: setTempClaimData stores className + key, so className "Step"
     * with bundle key "photos" is read back as "Step photos" without the space, i.e. "Stepphotos".
     * A missing key yields "", and Gson returns null for empty input. A stored "null" also gives
     * null. Such keys, and objects that are neither a List nor a Parcelable, are left out of the
     * Bundle.
     */
    public Bundle getTempClaimData(String[] keys, Type[] types) {
        Bundle bundle = new Bundle();

        int i = 0;
        for (String key : keys) {
            String data = spref.getString(key, "");
            Gson gson = new Gson();
            Object object = gson.fromJson(data, types[i]);

            // A List is put in as a parcelable array list. Gson builds ArrayList for List types by
            // default, which the cast relies on.
            if(object instanceof List) {
                bundle.putParcelableArrayList(key, (ArrayList) object);
            } else if(object instanceof Parcelable) {
                bundle.putParcelable(key, (Parcelable) object);
            }
            // The index advances even for skipped keys, so keys and types stay aligned.
            i++;
        }

        return bundle;
    }

    public String getPassword() {
        return spref.getString("password", "");
    }

    public long getLastUpdate() {
        // 0 means no update time has been stored.
        return spref.getLong("lastUpdate", 0);
    }

    public boolean getIsUpdateBanner() {
        // Unlike the other flags, this defaults to true, so a fresh or cleared store asks for a
        // banner update.
        return spref.getBoolean("isUpdateBanner", true);
    }

    public String getNotificationBadge() {
        // Badge values are strings stored under keys starting with "setIs", defaulting to "0". The
        // setters further down write the same keys.
        return spref.getString("setIsNotificationBadge", "0");
    }

    public String getPolicyBadge() {
        return spref.getString("setIsPolicyBadge", "0");
    }

    public String getHistoryBadge() {
        return spref.getString("setIsHistoryBadge", "0");
    }

    public String getPdfPassword() {
        return spref.getString("pdfPassword", "");
    }

    public boolean isDownloadPdf() {
        return spref.getBoolean("isDownloadPdf", false);
    }

    public String getGender() {
        return spref.getString("gender", "");
    }

    public String getDateOfBirth() {
        return spref.getString("dateOfBirth", "");
    }

    public String getGoogleEmail() {
        return spref.getString("googleEmail", "");
    }

    public String getFbEmail() {
        return spref.getString("fbEmail", "");
    }

    public String getTwitterEmail() {
        return spref.getString("twitterEmail", "");
    }

    public String getIosEmail() {
        return spref.getString("iosEmail", "");
    }

    /**
     * Every setter follows this pattern. The getters see the new value immediately, even before
     * apply finishes writing to disk.
     */
    public void setActivityState(String state) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putString("state", state);
        editor.apply();
    }

    public void setUsername(String username) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putString("username", username);
        editor.apply();
    }

    public void setPassword(String password) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putString("password", password);
        editor.apply();
    }

    public void setUserId(String userId) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putString("userId", userId);
        editor.apply();
    }

    public void setToken(String token) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putString("token", token);
        editor.apply();
    }

    public void setAddress(String address) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putString("address", address);
        editor.apply();
    }

    public void setName(String name) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putString("name", name);
        editor.apply();
    }

    public void setHomeNum(String homeNum) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putString("homeNum", homeNum);
        editor.apply();
    }

    public void setWorkNum(String workNum) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putString("workNum", workNum);
        editor.apply();
    }

    public void setMobileNum1(String mobileNum1) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putString("mobileNum1", mobileNum1);
        editor.apply();
    }

    public void setMobileNum2(String mobileNum2) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putString("mobileNum2", mobileNum2);
        editor.apply();
    }

    public void setIsSubmitProfile(boolean bool) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putBoolean("isSubmitProfile", bool);
        editor.apply();
    }

    public void setIsMasterData(boolean bool) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putBoolean("isMasterData", bool);
        editor.apply();
    }

    public void setIsPendingClaim(boolean bool) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putBoolean("isPendingClaim", bool);
        editor.apply();
    }

    public void setClaimRegNum(String regNum) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putString("claimRegNum", regNum);
        editor.apply();
    }

    public void setGetPolicy(boolean bool) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putBoolean("hasGetPolicy", bool);
        editor.apply();
    }


    /**
     * Serializes each Bundle entry with Gson by reflection and stores it under className + key.
     * All entries are committed by one apply. A null value is written as the text "null", which
     * getTempClaimData later reads back as null and skips.
     */
    public void setTempClaimData(String className, Bundle bundle) {
        SharedPreferences.Editor editor = spref.edit();

        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);

            String finalKey = className + key;
            Gson gson = new Gson();
            String data = gson.toJson(value);
            editor.putString(finalKey, data);
        }

        editor.apply();
    }

    /**
     * Stores objects[i] under keys[i] with no prefix, so objects needs at least as many entries as
     * keys. A null object is skipped rather than written, leaving any earlier value for that key
     * in place.
     */
    public void saveAllTempClaimData(String[] keys, Object[] objects) {
        SharedPreferences.Editor editor = spref.edit();
        Gson gson = new Gson();
        int i = 0;
        for (String key : keys) {
            Object object = objects[i];
            if(object != null) {
                String data = gson.toJson(object);
                editor.putString(key, data);
            }
            i++;
        }
        // One apply for all entries, so they are applied together.
        editor.apply();
    }

    public void setIsUploadingClaim(boolean bool) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putBoolean("isUploadingClaim", bool);
        editor.apply();
    }

    public void setSuccessClaimMessage(String message) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putString("successClaimMessage", message);
        editor.apply();
    }

    public void setLastUpdate(long date) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putLong("lastUpdate", date);
        editor.apply();
    }

    public void setIsUpdateBanner(boolean bool) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putBoolean("isUpdateBanner", bool);
        editor.apply();
    }

    public void setNotificationBadge(String isNotificationBadge) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putString("setIsNotificationBadge", isNotificationBadge);
        editor.apply();
    }

    public void setPolicyBadge(String isPolicyBadge) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putString("setIsPolicyBadge", isPolicyBadge);
        editor.apply();
    }

    public void setHistoryBadge(String isHistoryBadge) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putString("setIsHistoryBadge", isHistoryBadge);
        editor.apply();
    }

    public void setPdfPassword(String pdfPassword) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putString("pdfPassword", pdfPassword);
        editor.apply();
    }

    public void setIsDownloadPdf(boolean bool) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putBoolean("isDownloadPdf", bool);
        editor.apply();
    }

    public void setGender(String gender) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putString("gender", gender);
        editor.apply();
    }

    public void setDateOfBirth(String dateOfBirth) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putString("dateOfBirth", dateOfBirth);
        editor.apply();
    }

    public void setGoogleEmail(String googleEmail) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putString("googleEmail", googleEmail);
        editor.apply();
    }

    public void setFbEmail(String fbEmail) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putString("fbEmail", fbEmail);
        editor.apply();
    }

    public void setTwitterEmail(String twitterEmail) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putString("twitterEmail", twitterEmail);
        editor.apply();
    }

    public void setIosEmail(String iosEmail) {
        SharedPreferences.Editor editor = spref.edit();
        editor.putString("iosEmail", iosEmail);
        editor.apply();
    }

    /**
     * Removes every key in "userData", including token, password and temp claim data. Afterwards
     * the getters fall back to their defaults, for example state "term_and_condition" and
     * isUpdateBanner true.
     */
    public void clearSpref() {
        SharedPreferences.Editor editor = spref.edit();
        editor.clear();
        editor.apply();
    }

}
