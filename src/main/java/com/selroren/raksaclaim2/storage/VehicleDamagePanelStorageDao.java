/*
 * Maps VehicleDamagePanelStorage to a two-column SQLite table, _id and PANEL_NAME, through
 * greenDAO's AbstractDao. Writes bind id and panelName, and the insert's row id is copied back
 * into the entity. Reads rebuild or refresh objects from those two columns. Only id and panelName
 * make the round trip, so the entity's damaged flag always comes out of a fresh read as false.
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
 * DAO for table "VEHICLE_DAMAGE_PANEL_STORAGE".
 */
public class VehicleDamagePanelStorageDao extends AbstractDao<VehicleDamagePanelStorage, Long> {

    public static final String TABLENAME = "VEHICLE_DAMAGE_PANEL_STORAGE";

    /**
     * Properties of entity VehicleDamagePanelStorage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 and 1 are the column positions used by the cursor reads below; _id is the
         * primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PanelName = new Property(1, String.class, "panelName", false, "PANEL_NAME");
    }


    public VehicleDamagePanelStorageDao(DaoConfig config) {
        super(config);
    }

    public VehicleDamagePanelStorageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PANEL_NAME is UNIQUE, so a re-sync through insertOrReplace replaces the row of that panel.
        // The damaged flag is screen state and has no column.
        db.execSQL("CREATE TABLE " + constraint + "\"VEHICLE_DAMAGE_PANEL_STORAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PANEL_NAME\" TEXT UNIQUE );"); // 1: panelName
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VEHICLE_DAMAGE_PANEL_STORAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VehicleDamagePanelStorage entity) {
        // Clears old parameters first, so a null panelName is stored as NULL rather than as the
        // previous entity's name.
        stmt.clearBindings();

        Long id = entity.getId();
        // An unbound null id lets SQLite assign the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String panelName = entity.getPanelName();
        if (panelName != null) {
            stmt.bindString(2, panelName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VehicleDamagePanelStorage entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String panelName = entity.getPanelName();
        if (panelName != null) {
            stmt.bindString(2, panelName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at offset, the first column of this entity within the cursor row; NULL
        // gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VehicleDamagePanelStorage readEntity(Cursor cursor, int offset) {
        // Uses the two-argument constructor, so the new object's damaged flag is false whatever it
        // was when saved.
        VehicleDamagePanelStorage entity = new VehicleDamagePanelStorage( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // panelName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VehicleDamagePanelStorage entity, int offset) {
        // Refreshes only id and panelName; an existing object keeps the damaged value it already
        // had.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPanelName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(VehicleDamagePanelStorage entity, long rowId) {
        // Writes the row id SQLite chose on insert into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VehicleDamagePanelStorage entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VehicleDamagePanelStorage entity) {
        // Expects a non-null entity; true means the object already carries a row id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
