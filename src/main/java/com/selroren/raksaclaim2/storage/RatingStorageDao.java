/*
 * Maps RatingStorage objects to and from the RATING_STORAGE table for greenDAO's AbstractDao,
 * which calls these overrides while inserting, updating and loading. The seven column positions
 * are shared by the Properties ordinals 0 to 6, the createTable column list, the 1-based statement
 * parameters 1 to 7 in bindValues and the cursor offsets 0 to 6 in both readEntity methods. A new
 * column must be added to all of them at the same position. Keys are the _id row id, written back
 * into the entity after an insert.
 */
package com.selroren.raksaclaim2.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RATING_STORAGE".
 */
public class RatingStorageDao extends AbstractDao<RatingStorage, Long> {

    public static final String TABLENAME = "RATING_STORAGE";

    /**
     * Properties of entity RatingStorage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds its ordinal, Java type, field name, primary-key flag and column
         * name; only Id is marked as the key, and its column is _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ClaimNum = new Property(1, String.class, "claimNum", false, "CLAIM_NUM");
        public final static Property PhoneNo = new Property(2, String.class, "phoneNo", false, "PHONE_NO");
        public final static Property Vehicle = new Property(3, String.class, "vehicle", false, "VEHICLE");
        public final static Property CompanyCode = new Property(4, String.class, "companyCode", false, "COMPANY_CODE");
        public final static Property CompanyCodeForSparepart = new Property(5, String.class, "companyCodeForSparepart", false, "COMPANY_CODE_FOR_SPAREPART");
        public final static Property Remarks = new Property(6, String.class, "remarks", false, "REMARKS");
    }


    public RatingStorageDao(DaoConfig config) {
        super(config);
    }

    public RatingStorageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left as it is; with false, CREATE TABLE fails
        // if the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may hand out the id
        // of a deleted row again; every other column is TEXT and nullable.
        db.execSQL("CREATE TABLE " + constraint + "\"RATING_STORAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CLAIM_NUM\" TEXT ," + // 1: claimNum
                "\"PHONE_NO\" TEXT ," + // 2: phoneNo
                "\"VEHICLE\" TEXT ," + // 3: vehicle
                "\"COMPANY_CODE\" TEXT ," + // 4: companyCode
                "\"COMPANY_CODE_FOR_SPAREPART\" TEXT ," + // 5: companyCodeForSparepart
                "\"REMARKS\" TEXT );"); // 6: remarks
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS the DROP fails when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RATING_STORAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RatingStorage entity) {
        // Removes values left from an earlier entity on this statement, so a null field here is
        // stored as NULL rather than as the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, i.e. NULL, so SQLite assigns a row id, which
        // updateKeyAfterInsert then stores in the entity.
        if (id != null) {
            // Parameter indices are the Property ordinal plus one: ordinal 0 is parameter 1,
            // ordinal 6 (remarks) is parameter 7.
            stmt.bindLong(1, id);
        }

        String claimNum = entity.getClaimNum();
        if (claimNum != null) {
            stmt.bindString(2, claimNum);
        }

        String phoneNo = entity.getPhoneNo();
        if (phoneNo != null) {
            stmt.bindString(3, phoneNo);
        }

        String vehicle = entity.getVehicle();
        if (vehicle != null) {
            stmt.bindString(4, vehicle);
        }

        String companyCode = entity.getCompanyCode();
        if (companyCode != null) {
            stmt.bindString(5, companyCode);
        }

        String companyCodeForSparepart = entity.getCompanyCodeForSparepart();
        if (companyCodeForSparepart != null) {
            stmt.bindString(6, companyCodeForSparepart);
        }

        String remarks = entity.getRemarks();
        if (remarks != null) {
            stmt.bindString(7, remarks);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for a raw Android SQLiteStatement; the two
     * must be changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RatingStorage entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String claimNum = entity.getClaimNum();
        if (claimNum != null) {
            stmt.bindString(2, claimNum);
        }

        String phoneNo = entity.getPhoneNo();
        if (phoneNo != null) {
            stmt.bindString(3, phoneNo);
        }

        String vehicle = entity.getVehicle();
        if (vehicle != null) {
            stmt.bindString(4, vehicle);
        }

        String companyCode = entity.getCompanyCode();
        if (companyCode != null) {
            stmt.bindString(5, companyCode);
        }

        String companyCodeForSparepart = entity.getCompanyCodeForSparepart();
        if (companyCodeForSparepart != null) {
            stmt.bindString(6, companyCodeForSparepart);
        }

        String remarks = entity.getRemarks();
        if (remarks != null) {
            stmt.bindString(7, remarks);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, found at position offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RatingStorage readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor: with offset 0 the id comes
        // from column 0 and remarks from column 6; with offset 7 they come from columns 7 and 13.
        // Each column is checked with isNull first, so SQL NULL comes back as a Java null.
        RatingStorage entity = new RatingStorage( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // claimNum
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // phoneNo
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // vehicle
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // companyCode
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // companyCodeForSparepart
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // remarks
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RatingStorage entity, int offset) {
        // Refreshes an existing instance in place from the same offsets as the other readEntity,
        // overwriting every field including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setClaimNum(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhoneNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVehicle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCompanyCode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCompanyCodeForSparepart(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRemarks(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(RatingStorage entity, long rowId) {
        // rowId is the value SQLite gave the new row; storing it lets later updates or deletes of
        // the same object find that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RatingStorage entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RatingStorage entity) {
        // An entity counts as having a key only once its id is set; a freshly built one with a
        // null id has none.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
