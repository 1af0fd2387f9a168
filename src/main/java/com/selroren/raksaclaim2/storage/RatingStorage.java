/*
 * Plain data holder for one queued rating row. RatingStorageDao reads it through the
 * seven-argument constructor and writes it through the setters. The static helper adds the
 * spare-part company code column to tables that lack it. The field order (id, claim number, phone,
 * vehicle, company code, spare-part company code, remarks) matches the column order the DAO binds
 * and reads.
 */
package com.selroren.raksaclaim2.storage;

import android.database.Cursor;

import org.greenrobot.greendao.database.Database;

/**
 * Entity mapped to table "RATING_STORAGE": a finished claim waiting for the user's rating, queued
 * by the type-3 push.
 */
public class RatingStorage {

    /**
     * Null until the row is inserted; the DAO then sets it to the SQLite row id, and a null id
     * makes the insert pick a new one.
     */
    private Long id;
    private String claimNum;
    private String phoneNo;
    private String vehicle;
    private String companyCode;
    private String companyCodeForSparepart;
    private String remarks;

    /**
     * Used by RatingStorageDao.readEntity; the argument order must stay in step with the cursor
     * offsets 0 to 6 there.
     */
    public RatingStorage(Long id, String claimNum, String phoneNo, String vehicle, String companyCode,
                         String companyCodeForSparepart, String remarks) {
        this.id = id;
        this.claimNum = claimNum;
        this.phoneNo = phoneNo;
        this.vehicle = vehicle;
        this.companyCode = companyCode;
        this.companyCodeForSparepart = companyCodeForSparepart;
        this.remarks = remarks;
    }

    public RatingStorage() {
    }

    /**
     * Schema 6 added COMPANY_CODE_FOR_SPAREPART. A database that went through schema 2 got the
     * table from RatingStorageDao.createTable, which already has the column, so it is added only
     * when missing.
     */
    public static void addCompanyCodeSparePart(Database db) {
        // Set only by the scan below; stays false when the table has no column of that name.
        boolean hasColumn = false;
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"RATING_STORAGE\")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                if ("COMPANY_CODE_FOR_SPAREPART".equals(cursor.getString(nameIndex))) {
                    hasColumn = true;
                }
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close();
        }

        // SQLite rejects adding a column that already exists, so this check lets the helper run on
        // tables that already have it; existing rows get NULL in the new column.
        if (!hasColumn) {
            db.execSQL("ALTER TABLE \"RATING_STORAGE\" ADD \"COMPANY_CODE_FOR_SPAREPART\" TEXT");
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getClaimNum() {
        return claimNum;
    }

    public void setClaimNum(String claimNum) {
        this.claimNum = claimNum;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getCompanyCodeForSparepart() {
        return companyCodeForSparepart;
    }

    public void setCompanyCodeForSparepart(String companyCodeForSparepart) {
        this.companyCodeForSparepart = companyCodeForSparepart;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
