/*
 * Maps RegionalStorage entities to the REGIONAL_STORAGE SQLite table through greenDAO's
 * AbstractDao, which owns the statements and cursors and calls back into this class. Writes go
 * from the entity through bindValues into a prepared statement, and reads go from a cursor through
 * readEntity, both using the column order fixed by Properties and createTable. The id is a Long
 * key: SQLite assigns it on insert when it is null, and updateKeyAfterInsert copies it back into
 * the entity.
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
 * DAO for table "REGIONAL_STORAGE".
*/
public class RegionalStorageDao extends AbstractDao<RegionalStorage, Long> {

    public static final String TABLENAME = "REGIONAL_STORAGE";

    /**
     * Properties of entity RegionalStorage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal that readKey and readEntity add to the
         * cursor offset; the id maps to the column _id rather than ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RegionalCode = new Property(1, String.class, "regionalCode", false, "REGIONAL_CODE");
        public final static Property RegionName = new Property(2, String.class, "regionName", false, "REGION_NAME");
    }


    public RegionalStorageDao(DaoConfig config) {
        super(config);
    }
    
    public RegionalStorageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY makes the id an alias of SQLite's rowid, so a row inserted
        // without an id gets the next rowid. Both text columns are UNIQUE, so inserting a second
        // row with an existing code or name fails with a constraint error, while several rows may
        // still hold NULL in those columns.
        db.execSQL("CREATE TABLE " + constraint + "\"REGIONAL_STORAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"REGIONAL_CODE\" TEXT UNIQUE ," + // 1: regionalCode
                "\"REGION_NAME\" TEXT UNIQUE );"); // 2: regionName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REGIONAL_STORAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RegionalStorage entity) {
        // Statements are reused between rows, and null fields are skipped below rather than bound,
        // so clearing first resets every parameter to NULL; without it a null field would take the
        // previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one above the Property ordinal: id 1, regionalCode 2,
            // regionName 3.
            stmt.bindLong(1, id);
        }
 
        String regionalCode = entity.getRegionalCode();
        if (regionalCode != null) {
            stmt.bindString(2, regionalCode);
        }
 
        String regionName = entity.getRegionName();
        if (regionName != null) {
            stmt.bindString(3, regionName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RegionalStorage entity) {
        // Same binding as the DatabaseStatement overload; a column change has to be made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String regionalCode = entity.getRegionalCode();
        if (regionalCode != null) {
            stmt.bindString(2, regionalCode);
        }
 
        String regionName = entity.getRegionName();
        if (regionName != null) {
            stmt.bindString(3, regionName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RegionalStorage readEntity(Cursor cursor, int offset) {
        RegionalStorage entity = new RegionalStorage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // regionalCode
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // regionName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RegionalStorage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRegionalCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRegionName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(RegionalStorage entity, long rowId) {
        // rowId is the id SQLite reported for the new row; writing it back lets the same object be
        // updated or deleted later.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RegionalStorage entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(RegionalStorage entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
