/*
 * Maps PolicyStorage entities to rows of the POLICY_STORAGE SQLite table through greenDAO's
 * AbstractDao, keyed by a Long policyId stored in the "_id" column. createTable and dropTable
 * manage the schema. The two bindValues methods write an entity's fields into a statement, and
 * readKey and the readEntity methods rebuild keys and entities from a cursor. All of them share
 * one column order, index 0 to 11, which must stay the same across Properties, the CREATE TABLE
 * text, the bind positions (index plus one) and the cursor offsets. After an insert,
 * updateKeyAfterInsert copies the row id back into the entity, and attachEntity passes the session
 * on to attached entities.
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
 * DAO for table "POLICY_STORAGE".
 */
public class PolicyStorageDao extends AbstractDao<PolicyStorage, Long> {

    /**
     * Table name used by the base class; createTable and dropTable spell the same name out in
     * their SQL, so renaming it here alone would split them apart.
     */
    public static final String TABLENAME = "POLICY_STORAGE";

    /**
     * Properties of entity PolicyStorage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument of each Property is its column index, which matches the CREATE TABLE
         * order, the bindValues position minus one and the readEntity offset. PolicyId is the
         * primary-key property (the true flag) and maps to "_id".
         */
        public final static Property PolicyId = new Property(0, Long.class, "policyId", true, "_id");
        public final static Property PolicyNumber = new Property(1, String.class, "policyNumber", false, "POLICY_NUMBER");
        public final static Property PoilicyEffectiveDate = new Property(2, String.class, "poilicyEffectiveDate", false, "POILICY_EFFECTIVE_DATE");
        public final static Property PloticyExpiryDate = new Property(3, String.class, "ploticyExpiryDate", false, "PLOTICY_EXPIRY_DATE");
        public final static Property RelationInsured = new Property(4, String.class, "relationInsured", false, "RELATION_INSURED");
        public final static Property PolicyCategoryDesc = new Property(5, String.class, "policyCategoryDesc", false, "POLICY_CATEGORY_DESC");
        public final static Property PolicyClassGtKey = new Property(6, String.class, "policyClassGtKey", false, "POLICY_CLASS_GT_KEY");
        public final static Property PolicyName = new Property(7, String.class, "policyName", false, "POLICY_NAME");
        /**
         * IsExpired and IsHeader are primitive booleans stored in NOT NULL INTEGER columns, so
         * unlike the String properties they have no null state.
         */
        public final static Property IsExpired = new Property(8, boolean.class, "isExpired", false, "IS_EXPIRED");
        public final static Property Address = new Property(9, String.class, "address", false, "ADDRESS");
        public final static Property IsHeader = new Property(10, boolean.class, "isHeader", false, "IS_HEADER");
        public final static Property IsShowPDF = new Property(11, String.class, "isShowPDF", false, "IS_SHOW_PDF");
    }

    /**
     * Session handed to each entity in attachEntity; it stays null when the one-argument
     * constructor is used, so entities attached by such a DAO receive a null session.
     */
    private DaoSession daoSession;


    /**
     * Builds the DAO without a session, leaving daoSession null.
     */
    public PolicyStorageDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session so attachEntity can pass it on to entities.
     */
    public PolicyStorageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing on an existing table instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY makes the column SQLite's rowid, so an insert with no id bound
        // gets a new id assigned. POLICY_NUMBER is UNIQUE, so inserting a second row with an equal
        // non-null policy number violates the constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"POLICY_STORAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: policyId
                "\"POLICY_NUMBER\" TEXT UNIQUE ," + // 1: policyNumber
                "\"POILICY_EFFECTIVE_DATE\" TEXT," + // 2: poilicyEffectiveDate
                "\"PLOTICY_EXPIRY_DATE\" TEXT," + // 3: ploticyExpiryDate
                "\"RELATION_INSURED\" TEXT," + // 4: relationInsured
                "\"POLICY_CATEGORY_DESC\" TEXT," + // 5: policyCategoryDesc
                "\"POLICY_CLASS_GT_KEY\" TEXT," + // 6: policyClassGtKey
                "\"POLICY_NAME\" TEXT," + // 7: policyName
                "\"IS_EXPIRED\" INTEGER NOT NULL ," + // 8: isExpired
                "\"ADDRESS\" TEXT," + // 9: address
                "\"IS_HEADER\" INTEGER NOT NULL ," + // 10: isHeader
                "\"IS_SHOW_PDF\" TEXT);"); // 11: isShowPDF
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"POLICY_STORAGE\"";
        db.execSQL(sql);
    }

    /**
     * Fills a statement from the entity for greenDAO's Database wrapper. The SQLiteStatement
     * overload below does the same for the raw Android statement, so the two must be changed
     * together.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, PolicyStorage entity) {
        // The statement may be reused, so old values are cleared first. A null field is then left
        // unbound and SQLite stores NULL, rather than the previous entity's value.
        stmt.clearBindings();
 
        Long policyId = entity.getPolicyId();
        if (policyId != null) {
            // A null policyId leaves position 1 unbound, so on insert NULL goes into the rowid
            // column and SQLite picks the id.
            stmt.bindLong(1, policyId);
        }
 
        String policyNumber = entity.getPolicyNumber();
        if (policyNumber != null) {
            stmt.bindString(2, policyNumber);
        }
 
        String poilicyEffectiveDate = entity.getPoilicyEffectiveDate();
        if (poilicyEffectiveDate != null) {
            stmt.bindString(3, poilicyEffectiveDate);
        }
 
        String ploticyExpiryDate = entity.getPloticyExpiryDate();
        if (ploticyExpiryDate != null) {
            stmt.bindString(4, ploticyExpiryDate);
        }
 
        String relationInsured = entity.getRelationInsured();
        if (relationInsured != null) {
            stmt.bindString(5, relationInsured);
        }
 
        String policyCategoryDesc = entity.getPolicyCategoryDesc();
        if (policyCategoryDesc != null) {
            stmt.bindString(6, policyCategoryDesc);
        }
 
        String policyClassGtKey = entity.getPolicyClassGtKey();
        if (policyClassGtKey != null) {
            stmt.bindString(7, policyClassGtKey);
        }
 
        String policyName = entity.getPolicyName();
        if (policyName != null) {
            stmt.bindString(8, policyName);
        }
        // Booleans are always bound, as 1 for true and 0 for false, which satisfies the NOT NULL
        // columns.
        stmt.bindLong(9, entity.getIsExpired() ? 1L: 0L);
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(10, address);
        }
        stmt.bindLong(11, entity.getIsHeader() ? 1L: 0L);
 
        String isShowPDF = entity.getIsShowPDF();
        if (isShowPDF != null) {
            stmt.bindString(12, isShowPDF);
        }
    }

    /**
     * Same binding as the method above, for android.database.sqlite.SQLiteStatement; bind
     * positions 1 to 12 match column indexes 0 to 11.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PolicyStorage entity) {
        stmt.clearBindings();
 
        Long policyId = entity.getPolicyId();
        if (policyId != null) {
            stmt.bindLong(1, policyId);
        }
 
        String policyNumber = entity.getPolicyNumber();
        if (policyNumber != null) {
            stmt.bindString(2, policyNumber);
        }
 
        String poilicyEffectiveDate = entity.getPoilicyEffectiveDate();
        if (poilicyEffectiveDate != null) {
            stmt.bindString(3, poilicyEffectiveDate);
        }
 
        String ploticyExpiryDate = entity.getPloticyExpiryDate();
        if (ploticyExpiryDate != null) {
            stmt.bindString(4, ploticyExpiryDate);
        }
 
        String relationInsured = entity.getRelationInsured();
        if (relationInsured != null) {
            stmt.bindString(5, relationInsured);
        }
 
        String policyCategoryDesc = entity.getPolicyCategoryDesc();
        if (policyCategoryDesc != null) {
            stmt.bindString(6, policyCategoryDesc);
        }
 
        String policyClassGtKey = entity.getPolicyClassGtKey();
        if (policyClassGtKey != null) {
            stmt.bindString(7, policyClassGtKey);
        }
 
        String policyName = entity.getPolicyName();
        if (policyName != null) {
            stmt.bindString(8, policyName);
        }
        stmt.bindLong(9, entity.getIsExpired() ? 1L: 0L);
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(10, address);
        }
        stmt.bindLong(11, entity.getIsHeader() ? 1L: 0L);
 
        String isShowPDF = entity.getIsShowPDF();
        if (isShowPDF != null) {
            stmt.bindString(12, isShowPDF);
        }
    }

    /**
     * Lets the base class register the entity, then gives it this DAO's session.
     */
    @Override
    protected final void attachEntity(PolicyStorage entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns start after other columns in the same cursor. For
        // example, offset 12 reads "_id" from cursor column 12; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from twelve consecutive cursor columns starting at offset. A NULL id or
     * text column becomes null. The two boolean columns become true for any non-zero value, so 1
     * gives true and 0 gives false.
     */
    @Override
    public PolicyStorage readEntity(Cursor cursor, int offset) {
        PolicyStorage entity = new PolicyStorage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // policyId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // policyNumber
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // poilicyEffectiveDate
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ploticyExpiryDate
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // relationInsured
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // policyCategoryDesc
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // policyClassGtKey
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // policyName
            cursor.getShort(offset + 8) != 0, // isExpired
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // address
            cursor.getShort(offset + 10) != 0, // isHeader
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // isShowPDF
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity from the row at offset, using the same mapping
     * as above, so an object can be refreshed in place instead of replaced.
     */
    @Override
    public void readEntity(Cursor cursor, PolicyStorage entity, int offset) {
        entity.setPolicyId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPolicyNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPoilicyEffectiveDate(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPloticyExpiryDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRelationInsured(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPolicyCategoryDesc(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPolicyClassGtKey(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPolicyName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsExpired(cursor.getShort(offset + 8) != 0);
        entity.setAddress(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIsHeader(cursor.getShort(offset + 10) != 0);
        entity.setIsShowPDF(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PolicyStorage entity, long rowId) {
        // Stores the SQLite row id in the entity so a later update or delete targets the same row;
        // for example, rowId 7 sets policyId to 7.
        entity.setPolicyId(rowId);
        return rowId;
    }
    
    /**
     * Returns null for a null entity instead of reading from it.
     */
    @Override
    public Long getKey(PolicyStorage entity) {
        if(entity != null) {
            return entity.getPolicyId();
        } else {
            return null;
        }
    }

    /**
     * True when the entity already carries a policyId, false for one whose id has not been
     * assigned yet.
     */
    @Override
    public boolean hasKey(PolicyStorage entity) {
        return entity.getPolicyId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
