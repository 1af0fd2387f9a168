/*
 * Maps PerilStorage objects to rows of the PERIL_STORAGE SQLite table for greenDAO's AbstractDao
 * base class, which calls these methods when it inserts, loads, refreshes or updates entities.
 * createTable and dropTable manage the schema, and Properties gives each column's ordinal and real
 * column name. The bindValues overloads write entity fields into statement parameters at ordinal +
 * 1, and readKey and the readEntity overloads read them back from cursor columns at offset +
 * ordinal. Column order in CREATE TABLE, the Properties ordinals, the bind indices and the cursor
 * reads must all agree, so a column added to one must be added to all at the same position. Every
 * column except _id is nullable TEXT.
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
 * DAO for table "PERIL_STORAGE".
*/
public class PerilStorageDao extends AbstractDao<PerilStorage, Long> {

    /**
     * Table name exposed as a constant so queries and schema code share one spelling; it must
     * match the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "PERIL_STORAGE";

    /**
     * Properties of entity PerilStorage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the only property flagged as primary key, mapped to the _id column; its
         * position drives readKey and bind index 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Column names differ from property names: an underscore in the property name becomes a
         * double underscore in the column, so GT_CODE is stored in GT__CODE; query through these
         * constants rather than typing column names by hand.
         */
        public final static Property GT_CODE = new Property(1, String.class, "GT_CODE", false, "GT__CODE");
        public final static Property GT_KEY = new Property(2, String.class, "GT_KEY", false, "GT__KEY");
        public final static Property GT_DESC_1 = new Property(3, String.class, "GT_DESC_1", false, "GT__DESC_1");
        public final static Property GT_DESC_2 = new Property(4, String.class, "GT_DESC_2", false, "GT__DESC_2");
        public final static Property PERIL_KEY = new Property(5, String.class, "PERIL_KEY", false, "PERIL__KEY");
        public final static Property DISCONTINUE = new Property(6, String.class, "DISCONTINUE", false, "DISCONTINUE");
        public final static Property GT_DESC_3 = new Property(7, String.class, "GT_DESC_3", false, "GT__DESC_3");
        public final static Property GT_DESC_4 = new Property(8, String.class, "GT_DESC_4", false, "GT__DESC_4");
        /**
         * Every underscore doubles in the column name, so PERIL_SHOW_IN_LOOKUP becomes
         * PERIL__SHOW__IN__LOOKUP.
         */
        public final static Property PERIL_SHOW_IN_LOOKUP = new Property(9, String.class, "PERIL_SHOW_IN_LOOKUP", false, "PERIL__SHOW__IN__LOOKUP");
        public final static Property PERIL_DISCONTINUE = new Property(10, String.class, "PERIL_DISCONTINUE", false, "PERIL__DISCONTINUE");
        public final static Property UW_CLASS = new Property(11, String.class, "UW_CLASS", false, "UW__CLASS");
        public final static Property UW_COVERAGE_MAJOR_CODE = new Property(12, String.class, "UW_COVERAGE_MAJOR_CODE", false, "UW__COVERAGE__MAJOR__CODE");
        public final static Property UW_COVERAGE_MINOR_CODE = new Property(13, String.class, "UW_COVERAGE_MINOR_CODE", false, "UW__COVERAGE__MINOR__CODE");
        public final static Property UW_COVERAGE_DESC_1 = new Property(14, String.class, "UW_COVERAGE_DESC_1", false, "UW__COVERAGE__DESC_1");
        public final static Property UW_COVERAGE_DESC_2 = new Property(15, String.class, "UW_COVERAGE_DESC_2", false, "UW__COVERAGE__DESC_2");
        /**
         * Last ordinal is 16, giving 17 columns in all; this count matches the 17 bind indices and
         * 17 cursor reads below.
         */
        public final static Property UC_DISCONTINUE_FLAG = new Property(16, String.class, "UC_DISCONTINUE_FLAG", false, "UC__DISCONTINUE__FLAG");
    }


    /**
     * Standalone form without a session; entities loaded through it get no session.
     */
    public PerilStorageDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Session-aware form, letting the base class hand the session to loaded entities.
     */
    public PerilStorageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false the statement fails if the table already exists, since SQLite
        // rejects CREATE TABLE for an existing name.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite treats it as the rowid and assigns one when an
        // insert leaves it NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"PERIL_STORAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"GT__CODE\" TEXT," + // 1: GT_CODE
                "\"GT__KEY\" TEXT," + // 2: GT_KEY
                "\"GT__DESC_1\" TEXT," + // 3: GT_DESC_1
                "\"GT__DESC_2\" TEXT," + // 4: GT_DESC_2
                "\"PERIL__KEY\" TEXT," + // 5: PERIL_KEY
                "\"DISCONTINUE\" TEXT," + // 6: DISCONTINUE
                "\"GT__DESC_3\" TEXT," + // 7: GT_DESC_3
                "\"GT__DESC_4\" TEXT," + // 8: GT_DESC_4
                "\"PERIL__SHOW__IN__LOOKUP\" TEXT," + // 9: PERIL_SHOW_IN_LOOKUP
                "\"PERIL__DISCONTINUE\" TEXT," + // 10: PERIL_DISCONTINUE
                "\"UW__CLASS\" TEXT," + // 11: UW_CLASS
                "\"UW__COVERAGE__MAJOR__CODE\" TEXT," + // 12: UW_COVERAGE_MAJOR_CODE
                "\"UW__COVERAGE__MINOR__CODE\" TEXT," + // 13: UW_COVERAGE_MINOR_CODE
                "\"UW__COVERAGE__DESC_1\" TEXT," + // 14: UW_COVERAGE_DESC_1
                "\"UW__COVERAGE__DESC_2\" TEXT," + // 15: UW_COVERAGE_DESC_2
                "\"UC__DISCONTINUE__FLAG\" TEXT);"); // 16: UC_DISCONTINUE_FLAG
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERIL_STORAGE\"";
        db.execSQL(sql);
    }

    /**
     * Binds one entity into a compiled insert or update statement through greenDAO's Database
     * abstraction; the SQLiteStatement overload below must bind the same values in the same order.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, PerilStorage entity) {
        // Statements are reused across entities, so old bindings are cleared first; otherwise a
        // null field would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, which SQLite reads as NULL, so an insert gets a
        // new rowid that updateKeyAfterInsert then stores back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String GT_CODE = entity.getGT_CODE();
        if (GT_CODE != null) {
            // Bind index is the property ordinal plus one, because SQL parameters start at 1:
            // GT_CODE has ordinal 1 and binds at 2.
            stmt.bindString(2, GT_CODE);
        }
 
        String GT_KEY = entity.getGT_KEY();
        if (GT_KEY != null) {
            stmt.bindString(3, GT_KEY);
        }
 
        String GT_DESC_1 = entity.getGT_DESC_1();
        if (GT_DESC_1 != null) {
            stmt.bindString(4, GT_DESC_1);
        }
 
        String GT_DESC_2 = entity.getGT_DESC_2();
        if (GT_DESC_2 != null) {
            stmt.bindString(5, GT_DESC_2);
        }
 
        String PERIL_KEY = entity.getPERIL_KEY();
        if (PERIL_KEY != null) {
            stmt.bindString(6, PERIL_KEY);
        }
 
        String DISCONTINUE = entity.getDISCONTINUE();
        if (DISCONTINUE != null) {
            stmt.bindString(7, DISCONTINUE);
        }
 
        String GT_DESC_3 = entity.getGT_DESC_3();
        if (GT_DESC_3 != null) {
            stmt.bindString(8, GT_DESC_3);
        }
 
        String GT_DESC_4 = entity.getGT_DESC_4();
        if (GT_DESC_4 != null) {
            stmt.bindString(9, GT_DESC_4);
        }
 
        String PERIL_SHOW_IN_LOOKUP = entity.getPERIL_SHOW_IN_LOOKUP();
        if (PERIL_SHOW_IN_LOOKUP != null) {
            stmt.bindString(10, PERIL_SHOW_IN_LOOKUP);
        }
 
        String PERIL_DISCONTINUE = entity.getPERIL_DISCONTINUE();
        if (PERIL_DISCONTINUE != null) {
            stmt.bindString(11, PERIL_DISCONTINUE);
        }
 
        String UW_CLASS = entity.getUW_CLASS();
        if (UW_CLASS != null) {
            stmt.bindString(12, UW_CLASS);
        }
 
        String UW_COVERAGE_MAJOR_CODE = entity.getUW_COVERAGE_MAJOR_CODE();
        if (UW_COVERAGE_MAJOR_CODE != null) {
            stmt.bindString(13, UW_COVERAGE_MAJOR_CODE);
        }
 
        String UW_COVERAGE_MINOR_CODE = entity.getUW_COVERAGE_MINOR_CODE();
        if (UW_COVERAGE_MINOR_CODE != null) {
            stmt.bindString(14, UW_COVERAGE_MINOR_CODE);
        }
 
        String UW_COVERAGE_DESC_1 = entity.getUW_COVERAGE_DESC_1();
        if (UW_COVERAGE_DESC_1 != null) {
            stmt.bindString(15, UW_COVERAGE_DESC_1);
        }
 
        String UW_COVERAGE_DESC_2 = entity.getUW_COVERAGE_DESC_2();
        if (UW_COVERAGE_DESC_2 != null) {
            stmt.bindString(16, UW_COVERAGE_DESC_2);
        }
 
        String UC_DISCONTINUE_FLAG = entity.getUC_DISCONTINUE_FLAG();
        if (UC_DISCONTINUE_FLAG != null) {
            // UC_DISCONTINUE_FLAG, ordinal 16, is the last parameter at index 17.
            stmt.bindString(17, UC_DISCONTINUE_FLAG);
        }
    }

    /**
     * Same binding as above, for a raw Android SQLiteStatement; the two bodies must stay identical
     * in index order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PerilStorage entity) {
        // Cleared for the same reason as in the other overload, so unbound null fields read as
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String GT_CODE = entity.getGT_CODE();
        if (GT_CODE != null) {
            stmt.bindString(2, GT_CODE);
        }
 
        String GT_KEY = entity.getGT_KEY();
        if (GT_KEY != null) {
            stmt.bindString(3, GT_KEY);
        }
 
        String GT_DESC_1 = entity.getGT_DESC_1();
        if (GT_DESC_1 != null) {
            stmt.bindString(4, GT_DESC_1);
        }
 
        String GT_DESC_2 = entity.getGT_DESC_2();
        if (GT_DESC_2 != null) {
            stmt.bindString(5, GT_DESC_2);
        }
 
        String PERIL_KEY = entity.getPERIL_KEY();
        if (PERIL_KEY != null) {
            stmt.bindString(6, PERIL_KEY);
        }
 
        String DISCONTINUE = entity.getDISCONTINUE();
        if (DISCONTINUE != null) {
            stmt.bindString(7, DISCONTINUE);
        }
 
        String GT_DESC_3 = entity.getGT_DESC_3();
        if (GT_DESC_3 != null) {
            stmt.bindString(8, GT_DESC_3);
        }
 
        String GT_DESC_4 = entity.getGT_DESC_4();
        if (GT_DESC_4 != null) {
            stmt.bindString(9, GT_DESC_4);
        }
 
        String PERIL_SHOW_IN_LOOKUP = entity.getPERIL_SHOW_IN_LOOKUP();
        if (PERIL_SHOW_IN_LOOKUP != null) {
            stmt.bindString(10, PERIL_SHOW_IN_LOOKUP);
        }
 
        String PERIL_DISCONTINUE = entity.getPERIL_DISCONTINUE();
        if (PERIL_DISCONTINUE != null) {
            stmt.bindString(11, PERIL_DISCONTINUE);
        }
 
        String UW_CLASS = entity.getUW_CLASS();
        if (UW_CLASS != null) {
            stmt.bindString(12, UW_CLASS);
        }
 
        String UW_COVERAGE_MAJOR_CODE = entity.getUW_COVERAGE_MAJOR_CODE();
        if (UW_COVERAGE_MAJOR_CODE != null) {
            stmt.bindString(13, UW_COVERAGE_MAJOR_CODE);
        }
 
        String UW_COVERAGE_MINOR_CODE = entity.getUW_COVERAGE_MINOR_CODE();
        if (UW_COVERAGE_MINOR_CODE != null) {
            stmt.bindString(14, UW_COVERAGE_MINOR_CODE);
        }
 
        String UW_COVERAGE_DESC_1 = entity.getUW_COVERAGE_DESC_1();
        if (UW_COVERAGE_DESC_1 != null) {
            stmt.bindString(15, UW_COVERAGE_DESC_1);
        }
 
        String UW_COVERAGE_DESC_2 = entity.getUW_COVERAGE_DESC_2();
        if (UW_COVERAGE_DESC_2 != null) {
            stmt.bindString(16, UW_COVERAGE_DESC_2);
        }
 
        String UC_DISCONTINUE_FLAG = entity.getUC_DISCONTINUE_FLAG();
        if (UC_DISCONTINUE_FLAG != null) {
            stmt.bindString(17, UC_DISCONTINUE_FLAG);
        }
    }

    /**
     * The key sits at column offset + 0. A non-zero offset lets this entity's columns start
     * partway into a wider cursor row.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id yields a null key rather than 0, which getLong alone would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from 17 consecutive cursor columns starting at offset, for example
     * columns 5 to 21 when offset is 5.
     */
    @Override
    public PerilStorage readEntity(Cursor cursor, int offset) {
        // Arguments are passed by position in ordinal order 0 to 16, so they must match the order
        // of PerilStorage's constructor parameters.
        PerilStorage entity = new PerilStorage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // GT_CODE
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // GT_KEY
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // GT_DESC_1
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // GT_DESC_2
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // PERIL_KEY
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // DISCONTINUE
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // GT_DESC_3
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // GT_DESC_4
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // PERIL_SHOW_IN_LOOKUP
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // PERIL_DISCONTINUE
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // UW_CLASS
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // UW_COVERAGE_MAJOR_CODE
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // UW_COVERAGE_MINOR_CODE
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // UW_COVERAGE_DESC_1
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // UW_COVERAGE_DESC_2
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // UC_DISCONTINUE_FLAG
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing instance from the cursor, including setting fields to
     * null where the column is NULL.
     */
    @Override
    public void readEntity(Cursor cursor, PerilStorage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGT_CODE(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGT_KEY(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGT_DESC_1(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGT_DESC_2(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPERIL_KEY(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDISCONTINUE(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGT_DESC_3(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGT_DESC_4(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPERIL_SHOW_IN_LOOKUP(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPERIL_DISCONTINUE(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUW_CLASS(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUW_COVERAGE_MAJOR_CODE(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUW_COVERAGE_MINOR_CODE(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUW_COVERAGE_DESC_1(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUW_COVERAGE_DESC_2(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setUC_DISCONTINUE_FLAG(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }
    
    /**
     * Copies the SQLite rowid from an insert into the entity so later updates and deletes can find
     * the row; the same value is returned as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(PerilStorage entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null for a null entity instead of throwing.
     */
    @Override
    public Long getKey(PerilStorage entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Dereferences entity directly, so the caller must pass a non-null entity; true only when an
     * id has been set or assigned.
     */
    @Override    
    public boolean hasKey(PerilStorage entity) {
        return entity.getId() != null;
    }

    /**
     * Reports to the base class that this entity type may be updated in place.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
