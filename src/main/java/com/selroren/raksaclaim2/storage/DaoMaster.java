/*
 * Declares schema version 9 and ties seventeen DAO classes to it: static helpers create or drop
 * each table in the same order, and the open helpers call them when the database is first created
 * or, for DevOpenHelper, upgraded. The constructor registers each DAO class so the base class
 * holds one DaoConfig per class in daoConfigMap, which newSession hands to DaoSession. A DAO added
 * to the schema must appear in createAllTables, dropAllTables, the constructor and DaoSession, or
 * those lists stop matching.
 */
package com.selroren.raksaclaim2.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 9): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the open helper and to AbstractDaoMaster; when the version stored on the
     * device is lower, the helper runs onUpgrade, which with DevOpenHelper wipes every table.
     */
    public static final int SCHEMA_VERSION = 9;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false the SQL carries no IF NOT EXISTS clause, so an existing table
        // makes that CREATE TABLE statement fail.
        CallMeCallTimeStorageDao.createTable(db, ifNotExists);
        CallMeQuestionsStorageDao.createTable(db, ifNotExists);
        ExpiredPolicyStorageDao.createTable(db, ifNotExists);
        GeneralTableStorageDao.createTable(db, ifNotExists);
        PerilStorageDao.createTable(db, ifNotExists);
        PolicyStorageDao.createTable(db, ifNotExists);
        ProvincesStorageDao.createTable(db, ifNotExists);
        RaksaSetupStorageDao.createTable(db, ifNotExists);
        RatingStorageDao.createTable(db, ifNotExists);
        RegionalStorageDao.createTable(db, ifNotExists);
        SubmitClaimDamageStorageDao.createTable(db, ifNotExists);
        SubmitClaimDocumentStorageDao.createTable(db, ifNotExists);
        TplMasterStorageDao.createTable(db, ifNotExists);
        VehicleAccidentCauseStorageDao.createTable(db, ifNotExists);
        VehicleConditionStorageDao.createTable(db, ifNotExists);
        VehicleDamagePanelStorageDao.createTable(db, ifNotExists);
        VehicleStorageDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // Must cover every table createAllTables makes; a table left out here survives a
        // DevOpenHelper upgrade, and the following onCreate then tries to create it again without
        // IF NOT EXISTS.
        CallMeCallTimeStorageDao.dropTable(db, ifExists);
        CallMeQuestionsStorageDao.dropTable(db, ifExists);
        ExpiredPolicyStorageDao.dropTable(db, ifExists);
        GeneralTableStorageDao.dropTable(db, ifExists);
        PerilStorageDao.dropTable(db, ifExists);
        PolicyStorageDao.dropTable(db, ifExists);
        ProvincesStorageDao.dropTable(db, ifExists);
        RaksaSetupStorageDao.dropTable(db, ifExists);
        RatingStorageDao.dropTable(db, ifExists);
        RegionalStorageDao.dropTable(db, ifExists);
        SubmitClaimDamageStorageDao.dropTable(db, ifExists);
        SubmitClaimDocumentStorageDao.dropTable(db, ifExists);
        TplMasterStorageDao.dropTable(db, ifExists);
        VehicleAccidentCauseStorageDao.dropTable(db, ifExists);
        VehicleConditionStorageDao.dropTable(db, ifExists);
        VehicleDamagePanelStorageDao.dropTable(db, ifExists);
        VehicleStorageDao.dropTable(db, ifExists);
    }
    
    /**
     * Fixes the version given to the underlying helper to SCHEMA_VERSION, so version checks on
     * open always compare against 9.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /**
         * Runs on the first open of a database file, creating all seventeen tables with
         * ifNotExists false.
         */
        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * Drops with ifExists true so tables absent from the old schema don't stop the loop, then
         * recreates them; for example a stored version of 8 meeting SCHEMA_VERSION 9 loses every
         * row in all seventeen tables.
         */
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Wraps the platform SQLiteDatabase in StandardDatabase so the Database-based constructor
     * below can be reused.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Each registerDaoClass adds an entry keyed by the DAO class; DaoSession looks up each key
        // and clones it, so a class missing here makes that lookup return null and the clone
        // throw.
        super(db, SCHEMA_VERSION);
        registerDaoClass(CallMeCallTimeStorageDao.class);
        registerDaoClass(CallMeQuestionsStorageDao.class);
        registerDaoClass(ExpiredPolicyStorageDao.class);
        registerDaoClass(GeneralTableStorageDao.class);
        registerDaoClass(PerilStorageDao.class);
        registerDaoClass(PolicyStorageDao.class);
        registerDaoClass(ProvincesStorageDao.class);
        registerDaoClass(RaksaSetupStorageDao.class);
        registerDaoClass(RatingStorageDao.class);
        registerDaoClass(RegionalStorageDao.class);
        registerDaoClass(SubmitClaimDamageStorageDao.class);
        registerDaoClass(SubmitClaimDocumentStorageDao.class);
        registerDaoClass(TplMasterStorageDao.class);
        registerDaoClass(VehicleAccidentCauseStorageDao.class);
        registerDaoClass(VehicleConditionStorageDao.class);
        registerDaoClass(VehicleDamagePanelStorageDao.class);
        registerDaoClass(VehicleStorageDao.class);
    }
    
    /**
     * Uses the Session identity scope, so within one session loading the same key twice yields the
     * same entity object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    /**
     * Lets the caller pick the scope, for example IdentityScopeType.None to read fresh objects on
     * every load.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /** Provides easy setup of development database for quick prototyping. */
    public static DaoSession newDevSession(Context context, String name) {
        // Each call builds a new DevOpenHelper and DaoMaster over a writable database, so a
        // version bump seen here drops all data.
        Database db = new DaoMaster.DevOpenHelper(context, name).getWritableDb();
        return new DaoMaster(db).newSession();
    }
    
}
