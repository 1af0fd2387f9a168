/*
 * greenDAO data access object that stores VehicleAccidentCauseStorage rows in one SQLite table.
 * The order of the Properties columns (0 id, 1 descIn, 2 descEn, 3 gtCode) is followed by
 * createTable, by bindValues with 1-based indices and by both readEntity methods with cursor
 * offsets. The Long id is the key, and SQLite assigns it on insert when it is null, after which
 * updateKeyAfterInsert copies it back into the entity.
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
 * DAO for table "VEHICLE_ACCIDENT_CAUSE_STORAGE".
 */
public class VehicleAccidentCauseStorageDao extends AbstractDao<VehicleAccidentCauseStorage, Long> {

    public static final String TABLENAME = "VEHICLE_ACCIDENT_CAUSE_STORAGE";

    /**
     * Properties of entity VehicleAccidentCauseStorage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position and the boolean marks the primary key, so
         * "_id" is column 0 and the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DescIn = new Property(1, String.class, "descIn", false, "DESC_IN");
        public final static Property DescEn = new Property(2, String.class, "descEn", false, "DESC_EN");
        public final static Property GtCode = new Property(3, String.class, "gtCode", false, "GT_CODE");
    }


    public VehicleAccidentCauseStorageDao(DaoConfig config) {
        super(config);
    }

    public VehicleAccidentCauseStorageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is kept instead of the statement failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Each text column is UNIQUE on its own, so an insert whose descIn, descEn or gtCode
        // matches an existing row violates a constraint. SQLite still allows several NULLs in a
        // UNIQUE column.
        db.execSQL("CREATE TABLE " + constraint + "\"VEHICLE_ACCIDENT_CAUSE_STORAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DESC_IN\" TEXT UNIQUE ," + // 1: descIn
                "\"DESC_EN\" TEXT UNIQUE ," + // 2: descEn
                "\"GT_CODE\" TEXT UNIQUE );"); // 3: gtCode
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VEHICLE_ACCIDENT_CAUSE_STORAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VehicleAccidentCauseStorage entity) {
        // Clearing is needed because statements are reused. Without it, a null field would keep
        // the previous entity's bound value instead of becoming NULL. Fields left unbound are
        // inserted as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indices start at 1, so column position n from Properties binds at n + 1.
            stmt.bindLong(1, id);
        }

        String descIn = entity.getDescIn();
        if (descIn != null) {
            stmt.bindString(2, descIn);
        }

        String descEn = entity.getDescEn();
        if (descEn != null) {
            stmt.bindString(3, descEn);
        }

        String gtCode = entity.getGtCode();
        if (gtCode != null) {
            stmt.bindString(4, gtCode);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VehicleAccidentCauseStorage entity) {
        // Same binding as above, for the platform SQLiteStatement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String descIn = entity.getDescIn();
        if (descIn != null) {
            stmt.bindString(2, descIn);
        }

        String descEn = entity.getDescEn();
        if (descEn != null) {
            stmt.bindString(3, descEn);
        }

        String gtCode = entity.getGtCode();
        if (gtCode != null) {
            stmt.bindString(4, gtCode);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, which lets the columns
        // sit after other columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VehicleAccidentCauseStorage readEntity(Cursor cursor, int offset) {
        // The argument order id, descIn, descEn, gtCode matches both the column order and the
        // entity constructor.
        VehicleAccidentCauseStorage entity = new VehicleAccidentCauseStorage( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // descIn
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // descEn
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // gtCode
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VehicleAccidentCauseStorage entity, int offset) {
        // Overwrites an existing entity in place. A NULL column sets the field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDescIn(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescEn(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGtCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(VehicleAccidentCauseStorage entity, long rowId) {
        // An INTEGER PRIMARY KEY column is SQLite's rowid, so the new rowid becomes the entity's
        // id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VehicleAccidentCauseStorage entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VehicleAccidentCauseStorage entity) {
        // A null id means the row has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update calls to write changed fields back to existing rows.
        return true;
    }

}
