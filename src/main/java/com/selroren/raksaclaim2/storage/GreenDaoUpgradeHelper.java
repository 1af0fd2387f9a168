/*
 * Upgrades the greenDAO SQLite schema in place rather than dropping data. Each Migration names the
 * schema version it produces and the changes needed to reach it. On upgrade, the open helper walks
 * the migration list in order and runs every one whose version is above the old version. A
 * database several versions behind therefore gets each step in sequence.
 */
package com.selroren.raksaclaim2.storage;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;

public class GreenDaoUpgradeHelper {

    /**
     * getVersion is the schema version the migration brings the database to. onUpgrade compares it
     * against oldVersion.
     */
    private interface Migration {
        int getVersion();
        void runMigration(Database db);
    }

    public static class CustomDevOpenHelper extends DaoMaster.OpenHelper {
        public CustomDevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion);

            List<Migration> migrations = getMigrations();

            for(Migration migration : migrations) {
                // newVersion is not consulted. For oldVersion 5, this check runs MigrationV6
                // through MigrationV9 in that order; for oldVersion 9 or higher, none run.
                if (oldVersion < migration.getVersion()){
                    migration.runMigration(db);
                }
            }
        }

        private List<Migration> getMigrations() {
            // List order is execution order. Keep it ascending by version and add new migrations
            // at the end, or a step could run before one it depends on.
            List<Migration> migrations = new ArrayList<>();

            migrations.add(new MigrationV2());
            migrations.add(new MigrationV3());
            migrations.add(new MigrationV4());
            migrations.add(new MigrationV5());
            migrations.add(new MigrationV6());
            migrations.add(new MigrationV7());
            migrations.add(new MigrationV8());
            migrations.add(new MigrationV9());

            return migrations;
        }
    }

    public static class MigrationV2 implements Migration {
        @Override
        public void runMigration(Database db) {
            // Called with ifNotExists false, so this statement fails if the table already exists.
            // It runs only when oldVersion is 1 or lower.
            RatingStorageDao.createTable(db, false);
        }

        @Override
        public int getVersion() {
            return 2;
        }
    }

    public static class MigrationV3 implements Migration {
        @Override
        public void runMigration(Database db) {
            PolicyStorage.addFields(db);
            // With ifNotExists true, an existing GENERAL_TABLE_STORAGE table is left untouched, so
            // this create does not fail on a second run.
            GeneralTableStorageDao.createTable(db, true);
            VehicleStorage.addFields(db);
        }

        @Override
        public int getVersion() {
            return 3;
        }
    }

    public static class MigrationV4 implements Migration {
        @Override
        public void runMigration(Database db) {
            PolicyStorage.addFields2(db);
        }

        @Override
        public int getVersion() {
            return 4;
        }
    }

    public static class MigrationV5 implements Migration {
        @Override
        public void runMigration(Database db) {
            PolicyStorage.addFieldsRelationInsured(db);
        }

        @Override
        public int getVersion() {
            return 5;
        }
    }

    public static class MigrationV6 implements Migration {
        @Override
        public void runMigration(Database db) {
            CallMeQuestionsStorageDao.createTable(db, true);
            CallMeCallTimeStorageDao.createTable(db, true);
            RatingStorage.addCompanyCodeSparePart(db);
        }

        @Override
        public int getVersion() {
            return 6;
        }
    }

    public static class MigrationV7 implements Migration {
        @Override
        public void runMigration(Database db) {
            PerilStorageDao.createTable(db, true);
        }

        @Override
        public int getVersion() {
            return 7;
        }
    }

    public static class MigrationV8 implements Migration {
        @Override
        public void runMigration(Database db) {
            ProvincesStorageDao.createTable(db, true);
        }

        @Override
        public int getVersion() {
            return 8;
        }
    }

    public static class MigrationV9 implements Migration {
        @Override
        public void runMigration(Database db) {
            // Both tables change in the same step, so both run whenever oldVersion is 8 or lower.
            SubmitClaimDocumentStorage.addAutoIncrementId(db);
            SubmitClaimDamageStorage.addAutoIncrementId(db);
        }

        @Override
        public int getVersion() {
            return 9;
        }
    }
}
