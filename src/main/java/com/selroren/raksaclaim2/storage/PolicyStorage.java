/*
 * Holds one policy's fields: number, dates, insured name and relation, address, category, class
 * key, a PDF flag, and derived expiry and header flags. policyParse fills it from a JSON object,
 * computes the expiry flag from the expiry date, and returns the nested "QQ" array for the caller
 * to process. After a greenDAO session is attached through __setDaoSession, the entity can lazily
 * load its VehicleStorage list by policyId and delete, refresh or update itself through its DAO; a
 * detached instance throws DaoException instead. The static addFields methods add columns to
 * POLICY_STORAGE with ALTER TABLE during schema upgrades.
 */
package com.selroren.raksaclaim2.storage;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selroren.raksaclaim2.misc.Util;

import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.database.Database;

public class PolicyStorage {
    private Long policyId;
    private String policyNumber;
    private String poilicyEffectiveDate;
    private String ploticyExpiryDate;
    private String relationInsured;
    /**
     * Defaults to false; policyParse never sets it, so only the constructor or setIsHeader changes
     * it.
     */
    private boolean isHeader = false;
    private String policyName;
    private String address;

    private String policyCategoryDesc;
    private boolean isExpired;
    private String policyClassGtKey;
    private String isShowPDF;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PolicyStorageDao myDao;

    public PolicyStorage() {

    }

    /**
     * Parameters are positional and their order differs from the field declarations; isExpired and
     * isHeader are both booleans, so swapped arguments still compile.
     */
    public PolicyStorage(Long policyId, String policyNumber, String poilicyEffectiveDate,  String ploticyExpiryDate, String relationInsured,
                         String policyCategoryDesc, String policyClassGtKey, String policyName, boolean isExpired, String address,
                         boolean isHeader, String isShowPDF) {
        this.policyId = policyId;
        this.policyNumber = policyNumber;
        this.poilicyEffectiveDate = poilicyEffectiveDate;
        this.ploticyExpiryDate = ploticyExpiryDate;
        this.relationInsured = relationInsured;
        this.policyCategoryDesc = policyCategoryDesc;
        this.policyClassGtKey = policyClassGtKey;
        this.policyName = policyName;
        this.isExpired = isExpired;
        this.address = address;
        this.isHeader = isHeader;
        this.isShowPDF = isShowPDF;

    }

    /**
     * Lazily loaded cache of related vehicles; null means not yet loaded or reset.
     */
    private List<VehicleStorage> vehicleStorageList;

    /**
     * Each key is applied only when present and a JSON primitive; otherwise the field keeps its
     * earlier value. Returns the non-empty "QQ" array, or null.
     */
    public JsonArray policyParse(JsonObject policyJsonObject){
        //local variable
        JsonArray jsonArrayPolicyList = null;
        if(policyJsonObject.get("POLIS_ID") != null && policyJsonObject.get("POLIS_ID") instanceof JsonPrimitive){
            // getAsLong on a primitive holding non-numeric text throws NumberFormatException, so a
            // malformed POLIS_ID aborts the parse.
            setPolicyId(policyJsonObject.get("POLIS_ID").getAsLong());
        }
        if(policyJsonObject.get("NO_POLIS") != null && policyJsonObject.get("NO_POLIS") instanceof JsonPrimitive){
            setPolicyNumber(policyJsonObject.get("NO_POLIS").getAsString().trim());
        }
        if(policyJsonObject.get("NAMA_TERTANGGUNG") != null && policyJsonObject.get("NAMA_TERTANGGUNG") instanceof JsonPrimitive){
            setPolicyName(policyJsonObject.get("NAMA_TERTANGGUNG").getAsString().trim());
        }
        if(policyJsonObject.get("EFFECTIVE_DATE") != null && policyJsonObject.get("EFFECTIVE_DATE") instanceof JsonPrimitive){
            setPoilicyEffectiveDate(policyJsonObject.get("EFFECTIVE_DATE").getAsString().trim());
        }
        if(policyJsonObject.get("EXPIRED_DATE") != null && policyJsonObject.get("EXPIRED_DATE") instanceof JsonPrimitive){
            setPloticyExpiryDate(policyJsonObject.get("EXPIRED_DATE").getAsString().trim());
        }

        if(policyJsonObject.get("RELATION_INSURED") != null && policyJsonObject.get("RELATION_INSURED") instanceof JsonPrimitive){
            setRelationInsured(policyJsonObject.get("RELATION_INSURED").getAsString().trim());
        }

        // A missing key sets "" but a key holding JSON null leaves the field unchanged: Gson
        // returns JsonNull there, which passes the null check but not the instanceof check.
        if(policyJsonObject.get("POLIS_CATEGORY_DESC") != null){

            if(policyJsonObject.get("POLIS_CATEGORY_DESC") instanceof JsonPrimitive){
                setPolicyCategoryDesc(policyJsonObject.get("POLIS_CATEGORY_DESC").getAsString().trim());
            }
        } else {
            setPolicyCategoryDesc("");
        }

        if(policyJsonObject.get("SHOW_PDF") != null){

            if(policyJsonObject.get("SHOW_PDF") instanceof JsonPrimitive){
                setIsShowPDF(policyJsonObject.get("SHOW_PDF").getAsString().trim());
            }
        } else {
            // A missing SHOW_PDF defaults to "0"; a present non-primitive value leaves the field
            // as it was.
            setIsShowPDF("0");
        }

        if(policyJsonObject.get("GT_KEY_CLASS") != null && policyJsonObject.get("GT_KEY_CLASS") instanceof JsonPrimitive){
            setPolicyClassGtKey(policyJsonObject.get("GT_KEY_CLASS").getAsString().trim());
        }

        if(policyJsonObject.get("ADDRESS") != null && policyJsonObject.get("ADDRESS") instanceof JsonPrimitive){
            setAddress(policyJsonObject.get("ADDRESS").getAsString().trim());
        }

        // Runs after EXPIRED_DATE is read; if it was absent, the getter passes "" rather than
        // null.
        if(Util.isPolisExpired(getPloticyExpiryDate())){
            setIsExpired(true);
        } else {
            setIsExpired(false);
        }

        // An empty array gives the same null result as a missing key, so "QQ": [] returns null.
        if(policyJsonObject.get("QQ") != null && policyJsonObject.get("QQ") instanceof JsonArray){
            JsonArray vehicleArray = policyJsonObject.get("QQ").getAsJsonArray();
            if(vehicleArray.size() > 0){
                jsonArrayPolicyList = vehicleArray;
            }
        }


        return jsonArrayPolicyList;
    }

    public Long getPolicyId() {
        return policyId;
    }

    public void setPolicyId(Long policyId) {
        this.policyId = policyId;
    }

    public String getPolicyNumber() {
        return policyNumber;
    }

    public void setPolicyNumber(String policyNumber) {
        this.policyNumber = policyNumber;
    }

    public String getPoilicyEffectiveDate() {
        return poilicyEffectiveDate;
    }

    public void setPoilicyEffectiveDate(String poilicyEffectiveDate) {
        this.poilicyEffectiveDate = poilicyEffectiveDate;
    }

    /**
     * Never returns null: an unset expiry date comes back as "".
     */
    public String getPloticyExpiryDate() {
        if(ploticyExpiryDate != null){
            return ploticyExpiryDate;
        } else{
            return "";
        }

    }

    public void setPloticyExpiryDate(String ploticyExpiryDate) {
        this.ploticyExpiryDate = ploticyExpiryDate;
    }

    public String getRelationInsured() {
        return relationInsured;
    }

    public void setRelationInsured(String relationInsured) {
        this.relationInsured = relationInsured;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }


    /**
     * SQLite rejects ADD for a column that already exists, so each of these upgrade methods must
     * run only once per database.
     */
    public static void addFields(Database db) {
        db.execSQL("ALTER TABLE POLICY_STORAGE ADD POLICY_CATEGORY_DESC VARCHAR");
        db.execSQL("ALTER TABLE POLICY_STORAGE ADD IS_HEADER INTEGER");
        db.execSQL("ALTER TABLE POLICY_STORAGE ADD POLICY_CLASS_GT_KEY VARCHAR");
    }

    public static void addFields2(Database db) {
        db.execSQL("ALTER TABLE POLICY_STORAGE ADD IS_SHOW_PDF VARCHAR");
    }

    public static void addFieldsRelationInsured(Database db) {
        db.execSQL("ALTER TABLE POLICY_STORAGE ADD RELATION_INSURED VARCHAR");
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<VehicleStorage> getVehicleStorageList() {
        // The query runs outside the lock. The synchronized re-check keeps the first list stored
        // if two threads load at once, so both get the same list.
        if (vehicleStorageList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VehicleStorageDao targetDao = daoSession.getVehicleStorageDao();
            // Loaded by policyId, so a null policyId queries with a null key.
            List<VehicleStorage> vehicleStorageListNew = targetDao._queryPolicyStorage_VehicleStorageList(policyId);
            synchronized (this) {
                if (vehicleStorageList == null) {
                    vehicleStorageList = vehicleStorageListNew;
                }
            }
        }
        return vehicleStorageList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetVehicleStorageList() {
        vehicleStorageList = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is set only by __setDaoSession; a plain constructed entity is detached and throws
        // here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public boolean getIsExpired() {
        return this.isExpired;
    }

    public void setIsExpired(boolean isExpired) {
        this.isExpired = isExpired;
    }

    public String getPolicyCategoryDesc() {
        return policyCategoryDesc;
    }

    public void setPolicyCategoryDesc(String policyCategoryDesc) {
        this.policyCategoryDesc = policyCategoryDesc;
    }

    public boolean getIsHeader() {
        return isHeader;
    }

    public void setIsHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public String getPolicyClassGtKey() {
        return policyClassGtKey;
    }

    public void setPolicyClassGtKey(String policyClassGtKey) {
        this.policyClassGtKey = policyClassGtKey;
    }

    public String getIsShowPDF() {
        return isShowPDF;
    }

    public void setIsShowPDF(String isShowPDF) {
        this.isShowPDF = isShowPDF;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity by clearing both session and DAO.
        myDao = daoSession != null ? daoSession.getPolicyStorageDao() : null;
    }
}
