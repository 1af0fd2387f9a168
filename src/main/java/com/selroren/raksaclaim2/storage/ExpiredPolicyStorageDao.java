/*
 * Maps ExpiredPolicyStorage entities to the EXPIRED_POLICY_STORAGE table, which has an integer _id
 * key and a unique POLICY_NUMBER text column. DaoMaster calls the static createTable and
 * dropTable, while the instance methods bind an entity's fields into statements by position and
 * read them back from cursors by the same order. After an insert, the row id SQLite returns is
 * written into the entity as its id.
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
 * DAO for table "EXPIRED_POLICY_STORAGE".
*/
public class ExpiredPolicyStorageDao extends AbstractDao<ExpiredPolicyStorage, Long> {

    public static final String TABLENAME = "EXPIRED_POLICY_STORAGE";

    /**
     * Properties of entity ExpiredPolicyStorage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal sets the layout: Id at ordinal 0 is read at cursor offset + 0 and bound at
         * parameter 1, PolicyNumber at ordinal 1 is read at offset + 1 and bound at parameter 2;
         * changing the order means changing every bind and read below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PolicyNumber = new Property(1, String.class, "policyNumber", false, "POLICY_NUMBER");
    }


    public ExpiredPolicyStorageDao(DaoConfig config) {
        super(config);
    }
    
    public ExpiredPolicyStorageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id the SQLite rowid, so a row inserted with a null id gets
        // the next number; UNIQUE makes a second row with the same policy number fail its insert,
        // though SQLite allows several rows whose policy number is NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"EXPIRED_POLICY_STORAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"POLICY_NUMBER\" TEXT UNIQUE );"); // 1: policyNumber
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EXPIRED_POLICY_STORAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ExpiredPolicyStorage entity) {
        // Statements are reused between entities and null fields are skipped below, so clearing
        // first makes a skipped parameter bind as NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String policyNumber = entity.getPolicyNumber();
        if (policyNumber != null) {
            stmt.bindString(2, policyNumber);
        }
    }

    /**
     * Same binding as above for a raw SQLiteStatement; the two overloads must stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ExpiredPolicyStorage entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String policyNumber = entity.getPolicyNumber();
        if (policyNumber != null) {
            stmt.bindString(2, policyNumber);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ExpiredPolicyStorage readEntity(Cursor cursor, int offset) {
        // offset lets the columns start partway through a row; with offset 0 the id comes from
        // column 0 and the policy number from column 1, and a NULL column becomes a null field.
        ExpiredPolicyStorage entity = new ExpiredPolicyStorage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // policyNumber
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ExpiredPolicyStorage entity, int offset) {
        // Refills an existing entity in place, using the same offsets as the constructor form
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPolicyNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ExpiredPolicyStorage entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ExpiredPolicyStorage entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ExpiredPolicyStorage entity) {
        // An entity whose id is still null counts as having no key until an insert writes one
        // back.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update calls rewrite an existing row found by its _id.
        return true;
    }
    
}
