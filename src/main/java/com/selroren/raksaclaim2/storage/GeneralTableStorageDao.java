/*
 * Maps GeneralTableStorage entities to the GENERAL_TABLE_STORAGE SQLite table for greenDAO. It
 * creates and drops the table, binds an entity's fields into insert and update statements, and
 * builds or refills entities from cursor rows. The column index in Properties, the bind position
 * minus one, and the cursor offset all refer to the same column. If a column is added or
 * reordered, all three must change together. Keys are the Long _id column, written back into the
 * entity after insert.
 */
package com.selroren.raksaclaim2.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class GeneralTableStorageDao extends AbstractDao<GeneralTableStorage, Long> {

    public static final String TABLENAME = "GENERAL_TABLE_STORAGE";

    /**
     * Properties of entity GeneralTableStorage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column index used for binding and reading. Only
         * GeneraltableId is marked as the primary key, and it is stored under the column name _id.
         */
        public final static Property GeneraltableId = new Property(0, Long.class, "generaltableId", true, "_id");
        public final static Property GtCode = new Property(1, String.class, "gtCode", false, "GT_CODE");
        public final static Property GtKey = new Property(2, String.class, "gtKey", false, "GT_KEY");
        /**
         * These column names have no underscore before the digit and must match the CREATE TABLE
         * text below.
         */
        public final static Property GtDesc1 = new Property(3, String.class, "gtDesc1", false, "GT_DESC1");
        public final static Property GtDesc2 = new Property(4, String.class, "gtDesc2", false, "GT_DESC2");
        public final static Property ModDate = new Property(5, String.class, "modDate", false, "MOD_DATE");
        public final static Property UserId = new Property(6, String.class, "userId", false, "USER_ID");
        public final static Property Discontinue = new Property(7, String.class, "discontinue", false, "DISCONTINUE");
        public final static Property GtDesc3 = new Property(8, String.class, "gtDesc3", false, "GT_DESC3");
        public final static Property GtDesc4 = new Property(9, String.class, "gtDesc4", false, "GT_DESC4");
    }

    public GeneralTableStorageDao(DaoConfig config) {
        super(config);
    }

    public GeneralTableStorageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS
        // "GENERAL_TABLE_STORAGE" (...), so an existing table is left alone. The schema upgrade
        // calls it this way.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is declared INTEGER PRIMARY KEY, which in SQLite makes it the rowid. A row inserted
        // with no id bound therefore gets a new id assigned by the database.
        db.execSQL("CREATE TABLE " + constraint + "\"GENERAL_TABLE_STORAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: generaltableId
                "\"GT_CODE\" TEXT," + // 1: gtCode
                "\"GT_KEY\" TEXT," + // 2: gtKey
                "\"GT_DESC1\" TEXT," + // 3: gtDesc1
                "\"GT_DESC2\" TEXT," + // 4: gtDesc2
                "\"MOD_DATE\" TEXT," + // 5: modDate
                "\"USER_ID\" TEXT," + // 6: userId
                "\"DISCONTINUE\" TEXT," + // 7: discontinue
                "\"GT_DESC3\" TEXT," + // 8: gtDesc3
                "\"GT_DESC4\" TEXT);"); // 9: gtDesc4
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GENERAL_TABLE_STORAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GeneralTableStorage entity) {
        // Clearing first matters because the statement may be reused. Any null field below is
        // skipped, so after the clear its placeholder binds as SQL NULL rather than keeping a
        // value from the previous entity.
        stmt.clearBindings();

        Long generaltableId = entity.getGeneraltableId();
        if (generaltableId != null) {
            // Bind positions are 1-based, so property index 0 goes to position 1. A null id leaves
            // _id NULL, and the database picks the row id.
            stmt.bindLong(1, generaltableId);
        }

        String gtCode = entity.getGtCode();
        if (gtCode != null) {
            stmt.bindString(2, gtCode);
        }

        String gtKey = entity.getGtKey();
        if (gtKey != null) {
            stmt.bindString(3, gtKey);
        }

        String gtDesc1 = entity.getGtDesc1();
        if (gtDesc1 != null) {
            stmt.bindString(4, gtDesc1);
        }

        String gtDesc2 = entity.getGtDesc2();
        if (gtDesc2 != null) {
            stmt.bindString(5, gtDesc2);
        }

        String modDate = entity.getModDate();
        if (modDate != null) {
            stmt.bindString(6, modDate);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(7, userId);
        }

        String discontinue = entity.getDiscontinue();
        if (discontinue != null) {
            stmt.bindString(8, discontinue);
        }

        String gtDesc3 = entity.getGtDesc3();
        if (gtDesc3 != null) {
            stmt.bindString(9, gtDesc3);
        }

        String gtDesc4 = entity.getGtDesc4();
        if (gtDesc4 != null) {
            stmt.bindString(10, gtDesc4);
        }
    }

    /**
     * Same binding as the DatabaseStatement version, for callers that pass the platform
     * SQLiteStatement directly. Any change to one must be made to the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GeneralTableStorage entity) {
        stmt.clearBindings();

        Long generaltableId = entity.getGeneraltableId();
        if (generaltableId != null) {
            stmt.bindLong(1, generaltableId);
        }

        String gtCode = entity.getGtCode();
        if (gtCode != null) {
            stmt.bindString(2, gtCode);
        }

        String gtKey = entity.getGtKey();
        if (gtKey != null) {
            stmt.bindString(3, gtKey);
        }

        String gtDesc1 = entity.getGtDesc1();
        if (gtDesc1 != null) {
            stmt.bindString(4, gtDesc1);
        }

        String gtDesc2 = entity.getGtDesc2();
        if (gtDesc2 != null) {
            stmt.bindString(5, gtDesc2);
        }

        String modDate = entity.getModDate();
        if (modDate != null) {
            stmt.bindString(6, modDate);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(7, userId);
        }

        String discontinue = entity.getDiscontinue();
        if (discontinue != null) {
            stmt.bindString(8, discontinue);
        }

        String gtDesc3 = entity.getGtDesc3();
        if (gtDesc3 != null) {
            stmt.bindString(9, gtDesc3);
        }

        String gtDesc4 = entity.getGtDesc4();
        if (gtDesc4 != null) {
            stmt.bindString(10, gtDesc4);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start partway through a wider row. For a plain
        // query it is 0, and the key is column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GeneralTableStorage readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull, so a NULL column yields a null field rather than
        // whatever value the cursor would substitute. Arguments follow the constructor order. For
        // example, with offset 3, column index 2 reads gtKey from cursor column 5.
        GeneralTableStorage entity = new GeneralTableStorage(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // generaltableId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // gtCode
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // gtKey
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // gtDesc1
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // gtDesc2
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // modDate
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // userId
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // discontinue
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // gtDesc3
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // gtDesc4
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GeneralTableStorage entity, int offset) {
        // Refills an existing entity in place instead of building a new one, using the same column
        // offsets as the constructor path.
        entity.setGeneraltableId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGtCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGtKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGtDesc1(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGtDesc2(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setModDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDiscontinue(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGtDesc3(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGtDesc4(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(GeneralTableStorage entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so later updates and deletes
        // through this DAO can find the row.
        entity.setGeneraltableId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GeneralTableStorage entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getGeneraltableId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GeneralTableStorage entity) {
        // Unlike getKey, this needs a non-null entity. It reports whether the entity already has a
        // row id.
        return entity.getGeneraltableId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update calls for this entity type, which match rows by the _id key.
        return true;
    }

}
