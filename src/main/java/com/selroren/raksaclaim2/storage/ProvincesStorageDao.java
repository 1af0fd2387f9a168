/*
 * Maps ProvincesStorage to a SQLite table for greenDAO. createTable and dropTable manage the
 * schema, bindValues writes an entity into a statement, and readEntity and readKey rebuild it from
 * a cursor. Every method relies on the same column order: _id, PROVINCE_CODE and PROVINCE_NAME sit
 * at Property ordinals 0 to 2, bind positions 1 to 3 and cursor offsets offset+0 to offset+2.
 * Adding or reordering a column therefore means changing all of them together.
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
 * DAO for table "PROVINCES_STORAGE".
 */
public class ProvincesStorageDao extends AbstractDao<ProvincesStorage, Long> {

    public static final String TABLENAME = "PROVINCES_STORAGE";

    /**
     * Properties of entity ProvincesStorage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are the ordinal, the Java type, the field name, the primary-key flag and
         * the column name; only Id is the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProvinceCode = new Property(1, String.class, "provinceCode", false, "PROVINCE_CODE");
        public final static Property ProvinceName = new Property(2, String.class, "provinceName", false, "PROVINCE_NAME");
    }


    public ProvincesStorageDao(DaoConfig config) {
        super(config);
    }

    public ProvincesStorageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the SQL begins CREATE TABLE IF NOT EXISTS, so running it on an
        // existing table does nothing; with false, it fails if the table exists. SQLite treats
        // NULLs as distinct under UNIQUE, so several rows without a code can coexist.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PROVINCE_CODE is UNIQUE, so a re-sync through insertOrReplace replaces the row of that code.
        db.execSQL("CREATE TABLE " + constraint + "\"PROVINCES_STORAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PROVINCE_CODE\" TEXT UNIQUE ," + // 1: provinceCode
                "\"PROVINCE_NAME\" TEXT );"); // 2: provinceName
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROVINCES_STORAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ProvincesStorage entity) {
        // Clearing first means a null field goes out as SQL NULL instead of keeping a value bound
        // for an earlier entity if the statement is reused. Bind positions are 1-based, so column
        // 0 (_id) binds at position 1.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String provinceCode = entity.getProvinceCode();
        if (provinceCode != null) {
            stmt.bindString(2, provinceCode);
        }

        String provinceName = entity.getProvinceName();
        if (provinceName != null) {
            stmt.bindString(3, provinceName);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, for a raw Android SQLiteStatement; the two
     * overloads must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ProvincesStorage entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String provinceCode = entity.getProvinceCode();
        if (provinceCode != null) {
            stmt.bindString(2, provinceCode);
        }

        String provinceName = entity.getProvinceName();
        if (provinceName != null) {
            stmt.bindString(3, provinceName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor, so the key is read at offset+0
        // rather than at a fixed column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ProvincesStorage readEntity(Cursor cursor, int offset) {
        ProvincesStorage entity = new ProvincesStorage( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // provinceCode
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // provinceName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ProvincesStorage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProvinceCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProvinceName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(ProvincesStorage entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, which SQLite makes an alias of the rowid, so the insert's
        // rowId is the new _id and is written back into the entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ProvincesStorage entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ProvincesStorage entity) {
        // Unlike getKey, this one expects a non-null entity; an entity that has not been stored
        // yet, with a null id, reports no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
