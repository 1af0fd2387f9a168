/*
 * Maps VehicleConditionStorage, a cause code with two descriptions called descIn and descEn, to a
 * four-column SQLite table through greenDAO's AbstractDao. The base DAO calls bindValues to turn
 * an entity into insert or update parameters, then updateKeyAfterInsert to store the new row id.
 * It calls readKey and readEntity to turn cursor rows back into objects. The Properties ordinals,
 * the CREATE TABLE column order, the bind indexes 1 to 4 and the cursor offsets 0 to 3 describe
 * one shared column layout.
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
 * DAO for table "VEHICLE_CONDITION_STORAGE".
 */
public class VehicleConditionStorageDao extends AbstractDao<VehicleConditionStorage, Long> {

    public static final String TABLENAME = "VEHICLE_CONDITION_STORAGE";

    /**
     * Properties of entity VehicleConditionStorage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make _id the primary key; the ordinals give each column's
         * position in a cursor row.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CauseCode = new Property(1, String.class, "causeCode", false, "CAUSE_CODE");
        public final static Property DescIn = new Property(2, String.class, "descIn", false, "DESC_IN");
        public final static Property DescEn = new Property(3, String.class, "descEn", false, "DESC_EN");
    }


    public VehicleConditionStorageDao(DaoConfig config) {
        super(config);
    }

    public VehicleConditionStorageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true lets the call run on a database that already holds the table; false
        // makes SQLite reject a second creation.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // CAUSE_CODE is UNIQUE, so a re-sync through insertOrReplace replaces the row of that code.
        db.execSQL("CREATE TABLE " + constraint + "\"VEHICLE_CONDITION_STORAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CAUSE_CODE\" TEXT UNIQUE ," + // 1: causeCode
                "\"DESC_IN\" TEXT ," + // 2: descIn
                "\"DESC_EN\" TEXT );"); // 3: descEn
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VEHICLE_CONDITION_STORAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VehicleConditionStorage entity) {
        // Clears the previous bindings first, so a null field of this entity becomes NULL instead
        // of reusing the last entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving a null id unbound lets SQLite pick the row id, which updateKeyAfterInsert then
        // copies back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String causeCode = entity.getCauseCode();
        // A null causeCode is stored as NULL; SQLite's UNIQUE lets several rows hold NULL, so such
        // rows are not merged on insertOrReplace.
        if (causeCode != null) {
            stmt.bindString(2, causeCode);
        }

        String descIn = entity.getDescIn();
        if (descIn != null) {
            stmt.bindString(3, descIn);
        }

        String descEn = entity.getDescEn();
        if (descEn != null) {
            stmt.bindString(4, descEn);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VehicleConditionStorage entity) {
        // Mirrors the DatabaseStatement overload for a raw Android SQLiteStatement; the indexes
        // must stay identical in both.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String causeCode = entity.getCauseCode();
        if (causeCode != null) {
            stmt.bindString(2, causeCode);
        }

        String descIn = entity.getDescIn();
        if (descIn != null) {
            stmt.bindString(3, descIn);
        }

        String descEn = entity.getDescEn();
        if (descEn != null) {
            stmt.bindString(4, descEn);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the column at offset, where this entity's columns start; NULL maps to
        // null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VehicleConditionStorage readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the four columns after offset, testing isNull first so that
        // NULL stays null instead of becoming 0 or an empty value.
        VehicleConditionStorage entity = new VehicleConditionStorage( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // causeCode
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // descIn
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // descEn
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VehicleConditionStorage entity, int offset) {
        // Fills an existing object in place instead of allocating a new one; all four fields are
        // overwritten, including with nulls.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCauseCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescIn(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescEn(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(VehicleConditionStorage entity, long rowId) {
        // rowId is what SQLite assigned on insert; putting it into the entity ties the object to
        // its row for later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VehicleConditionStorage entity) {
        // A null entity yields a null key here instead of failing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VehicleConditionStorage entity) {
        // Expects a non-null entity; true means the object already maps to a stored row id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
