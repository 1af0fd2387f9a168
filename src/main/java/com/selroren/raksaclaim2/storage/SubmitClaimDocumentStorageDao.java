/*
 * Maps SubmitClaimDocumentStorage objects to and from SUBMIT_CLAIM_DOCUMENT_STORAGE for greenDAO's
 * AbstractDao, which calls these overrides when inserting, updating and loading. The four column
 * positions are shared by the Properties ordinals 0 to 3, the createTable column order, bind
 * parameters 1 to 4 and cursor offsets 0 to 3, so adding a column means extending all of them. The
 * _id column is the key and is filled from SQLite's row id after an insert. createTable is also
 * called by the schema 9 rebuild in SubmitClaimDocumentStorage.addAutoIncrementId.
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
 * DAO for table "SUBMIT_CLAIM_DOCUMENT_STORAGE".
 */
public class SubmitClaimDocumentStorageDao extends AbstractDao<SubmitClaimDocumentStorage, Long> {

    public static final String TABLENAME = "SUBMIT_CLAIM_DOCUMENT_STORAGE";

    /**
     * Properties of entity SubmitClaimDocumentStorage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id is marked as primary key; its column name is _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FilePath = new Property(1, String.class, "filePath", false, "FILE_PATH");
        public final static Property FileName = new Property(2, String.class, "fileName", false, "FILE_NAME");
        /**
         * Declared as int rather than Integer, in line with the NOT NULL FILE_TYPE column.
         */
        public final static Property FileType = new Property(3, int.class, "fileType", false, "FILE_TYPE");
    }


    public SubmitClaimDocumentStorageDao(DaoConfig config) {
        super(config);
    }

    public SubmitClaimDocumentStorageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The schema 9 rebuild calls this with false right after renaming the old table, so the
        // name must be free at that point.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps ids of deleted documents from being reused (schema 9, see
        // SubmitClaimDocumentStorage.addAutoIncrementId).
        db.execSQL("CREATE TABLE " + constraint + "\"SUBMIT_CLAIM_DOCUMENT_STORAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILE_PATH\" TEXT ," + // 1: filePath
                "\"FILE_NAME\" TEXT ," + // 2: fileName
                "\"FILE_TYPE\" INTEGER NOT NULL );"); // 3: fileType
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUBMIT_CLAIM_DOCUMENT_STORAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SubmitClaimDocumentStorage entity) {
        // Clearing first means a null path or name is stored as NULL, not as a value left by an
        // earlier entity bound to the same statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // With no id the _id parameter stays NULL, and SQLite assigns a fresh id not used before
        // in this table.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(2, filePath);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(3, fileName);
        }

        // Bound unconditionally; a NULL here would break the NOT NULL constraint.
        stmt.bindLong(4, entity.getFileType());
    }

    /**
     * Same binding for a raw SQLiteStatement; change both overloads together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SubmitClaimDocumentStorage entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(2, filePath);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(3, fileName);
        }

        stmt.bindLong(4, entity.getFileType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SubmitClaimDocumentStorage readEntity(Cursor cursor, int offset) {
        // Reads from offset onward: offset 4 would read _id from column 4 and FILE_TYPE from
        // column 7. FILE_TYPE has no NULL check since its column never holds NULL.
        SubmitClaimDocumentStorage entity = new SubmitClaimDocumentStorage( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // filePath
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileName
                cursor.getInt(offset + 3) // fileType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SubmitClaimDocumentStorage entity, int offset) {
        // Overwrites every field of the given instance, id included, from the same column
        // positions.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFilePath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFileType(cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(SubmitClaimDocumentStorage entity, long rowId) {
        // The row id is also stored in the entity, so later updates and deletes of this object
        // target this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SubmitClaimDocumentStorage entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SubmitClaimDocumentStorage entity) {
        // An entity without an id has no key yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
