/*
 * Maps RaksaSetupStorage to a SQLite table for greenDAO. createTable and dropTable manage the
 * schema, bindValues writes an entity into a statement, and readEntity and readKey rebuild it from
 * a cursor. Every method relies on the same column order: _id, LABEL, URL and DESCRIPTION sit at
 * Property ordinals 0 to 3, bind positions 1 to 4 and cursor offsets offset+0 to offset+3. Adding
 * or reordering a column means changing all of them together.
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
 * DAO for table "RAKSA_SETUP_STORAGE".
 */
public class RaksaSetupStorageDao extends AbstractDao<RaksaSetupStorage, Long> {

    public static final String TABLENAME = "RAKSA_SETUP_STORAGE";

    /**
     * Properties of entity RaksaSetupStorage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are the ordinal, the Java type, the field name, the primary-key flag and
         * the column name. Label is the property a lookup by key filters on.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Label = new Property(1, String.class, "label", false, "LABEL");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
    }


    public RaksaSetupStorageDao(DaoConfig config) {
        super(config);
    }

    public RaksaSetupStorageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the SQL begins CREATE TABLE IF NOT EXISTS, so running it again on
        // an existing table does nothing. SQLite treats NULLs as distinct under UNIQUE, so rows
        // without a label are not limited to one.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // LABEL is UNIQUE: a re-sync replaces the row of that label, and where(Label.eq(..)).unique()
        // finds at most one row.
        db.execSQL("CREATE TABLE " + constraint + "\"RAKSA_SETUP_STORAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LABEL\" TEXT UNIQUE ," + // 1: label
                "\"URL\" TEXT ," + // 2: url
                "\"DESCRIPTION\" TEXT );"); // 3: description
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RAKSA_SETUP_STORAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RaksaSetupStorage entity) {
        // Clearing first means a null field is sent as SQL NULL rather than a value left over from
        // an earlier binding. For example, label "X", url null and description "Y" binds positions
        // 2 and 4 and leaves 3 NULL, and position 1 stays NULL too when id is null.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(2, label);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, for a raw Android SQLiteStatement; the two
     * overloads must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RaksaSetupStorage entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(2, label);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor, so the key is read at offset+0
        // and not at a fixed column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RaksaSetupStorage readEntity(Cursor cursor, int offset) {
        RaksaSetupStorage entity = new RaksaSetupStorage( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // label
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // description
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RaksaSetupStorage entity, int offset) {
        // Refills an existing object in place and overwrites all four fields, setting a field to
        // null wherever its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLabel(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(RaksaSetupStorage entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, which SQLite makes an alias of the rowid, so the rowId
        // from the insert becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RaksaSetupStorage entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RaksaSetupStorage entity) {
        // Unlike getKey, this one expects a non-null entity; a row that has not been inserted yet,
        // with a null id, has no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
