/*
 * Maps CallMeQuestionsStorage objects to rows of one SQLite table through greenDAO's AbstractDao.
 * The four columns keep one order everywhere: the Properties ordinals, the CREATE TABLE list, the
 * 1-based bind parameters of both bindValues overloads, and the 0-based cursor offsets of readKey
 * and both readEntity methods. An entity with a null id is inserted without a bound key, so SQLite
 * picks the row id, which updateKeyAfterInsert copies back into the entity.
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
 * DAO for table "CALL_ME_QUESTIONS_STORAGE".
 */
public class CallMeQuestionsStorageDao extends AbstractDao<CallMeQuestionsStorage, Long> {

    /**
     * Has to match the table name in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "CALL_ME_QUESTIONS_STORAGE";

    /**
     * Properties of entity CallMeQuestionsStorage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The single primary-key property: ordinal 0, cursor offset + 0, bind parameter 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GtKey = new Property(1, String.class, "gtKey", false, "GT_KEY");
        public final static Property Indonesia = new Property(2, String.class, "indonesia", false, "INDONESIA");
        public final static Property English = new Property(3, String.class, "english", false, "ENGLISH");
    }


    public CallMeQuestionsStorageDao(DaoConfig config) {
        super(config);
    }

    public CallMeQuestionsStorageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true yields "CREATE TABLE IF NOT EXISTS", so calling this when the table is
        // already there is a no-op rather than an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // GT_KEY is UNIQUE, so a re-sync through insertOrReplace replaces the row of that key.
        db.execSQL("CREATE TABLE " + constraint + "\"CALL_ME_QUESTIONS_STORAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"GT_KEY\" TEXT UNIQUE ," + // 1: gtKey
                "\"INDONESIA\" TEXT ," + // 2: indonesia
                "\"ENGLISH\" TEXT );"); // 3: english
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CALL_ME_QUESTIONS_STORAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CallMeQuestionsStorage entity) {
        // Clearing first means a column skipped below for a null value binds as NULL instead of
        // holding a value bound in an earlier use of this statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String gtKey = entity.getGtKey();
        if (gtKey != null) {
            stmt.bindString(2, gtKey);
        }

        String indonesia = entity.getIndonesia();
        if (indonesia != null) {
            stmt.bindString(3, indonesia);
        }

        String english = entity.getEnglish();
        if (english != null) {
            stmt.bindString(4, english);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CallMeQuestionsStorage entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String gtKey = entity.getGtKey();
        if (gtKey != null) {
            stmt.bindString(2, gtKey);
        }

        String indonesia = entity.getIndonesia();
        if (indonesia != null) {
            stmt.bindString(3, indonesia);
        }

        String english = entity.getEnglish();
        if (english != null) {
            stmt.bindString(4, english);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CallMeQuestionsStorage readEntity(Cursor cursor, int offset) {
        // offset points at the id column and the next three columns follow at offset + 1 to offset
        // + 3, each read as null when the column is NULL.
        CallMeQuestionsStorage entity = new CallMeQuestionsStorage( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // gtKey
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // indonesia
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // english
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CallMeQuestionsStorage entity, int offset) {
        // Refills an existing entity in place, with the same offsets as the method above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGtKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIndonesia(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEnglish(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(CallMeQuestionsStorage entity, long rowId) {
        // Stores the SQLite row id in the entity, so hasKey now returns true and later updates or
        // deletes find this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CallMeQuestionsStorage entity) {
        // A null entity gives a null key here, while hasKey dereferences its argument without a
        // check.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CallMeQuestionsStorage entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO run updates on rows of this entity.
        return true;
    }

}
