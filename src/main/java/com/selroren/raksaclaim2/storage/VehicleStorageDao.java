/*
 * Maps VehicleStorage objects to and from rows of one SQLite table through greenDAO's AbstractDao.
 * The Properties class fixes each of the thirty fields' ordinal, Java type and column name, and
 * createTable, both bindValues overloads and both readEntity methods follow that same order. On
 * write, the base class calls a bindValues overload that binds every non-null field at ordinal +
 * 1; on read, readEntity takes column offset + ordinal back into a new or existing entity. The _id
 * key is left for SQLite to assign and is copied back by updateKeyAfterInsert, while a cached
 * query picks the rows linked to one policy id.
 */
package com.selroren.raksaclaim2.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "VEHICLE_STORAGE".
*/
public class VehicleStorageDao extends AbstractDao<VehicleStorage, Long> {

    /**
     * createTable and dropTable spell this name out literally rather than using the constant, so a
     * rename has to change all three places.
     */
    public static final String TABLENAME = "VEHICLE_STORAGE";

    /**
     * Properties of entity VehicleStorage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The Property arguments are ordinal, Java type, property name, primary-key flag and
         * column name; Id is the only one flagged as key and maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property VehType = new Property(1, String.class, "vehType", false, "VEH_TYPE");
        public final static Property VehRegistrationNumber = new Property(2, String.class, "vehRegistrationNumber", false, "VEH_REGISTRATION_NUMBER");
        public final static Property PolicyNumber = new Property(3, String.class, "policyNumber", false, "POLICY_NUMBER");
        public final static Property VehManufacturer = new Property(4, String.class, "vehManufacturer", false, "VEH_MANUFACTURER");
        public final static Property UnitNo = new Property(5, String.class, "unitNo", false, "UNIT_NO");
        /**
         * PolicyId is one of only two Long properties besides Id; it is the column that
         * _queryPolicyStorage_VehicleStorageList filters on.
         */
        public final static Property PolicyId = new Property(6, Long.class, "policyId", false, "POLICY_ID");
        public final static Property UnitInfoName = new Property(7, String.class, "unitInfoName", false, "UNIT_INFO_NAME");
        public final static Property UnitInfoKodePos = new Property(8, String.class, "unitInfoKodePos", false, "UNIT_INFO_KODE_POS");
        public final static Property UnitInfoCatatan = new Property(9, String.class, "unitInfoCatatan", false, "UNIT_INFO_CATATAN");
        public final static Property UnitInfoOkupasi = new Property(10, String.class, "unitInfoOkupasi", false, "UNIT_INFO_OKUPASI");
        public final static Property UnitInfoBatas = new Property(11, String.class, "unitInfoBatas", false, "UNIT_INFO_BATAS");
        public final static Property UnitInfoJenisKelamin = new Property(12, String.class, "unitInfoJenisKelamin", false, "UNIT_INFO_JENIS_KELAMIN");
        public final static Property UnitInfoTanggalLahir = new Property(13, String.class, "unitInfoTanggalLahir", false, "UNIT_INFO_TANGGAL_LAHIR");
        public final static Property UnitInfoNoKTPSIM = new Property(14, String.class, "unitInfoNoKTPSIM", false, "UNIT_INFO_NO_KTPSIM");
        public final static Property UnitInfoJabatan = new Property(15, String.class, "unitInfoJabatan", false, "UNIT_INFO_JABATAN");
        public final static Property UnitInfoTanggalBerlaku = new Property(16, String.class, "unitInfoTanggalBerlaku", false, "UNIT_INFO_TANGGAL_BERLAKU");
        public final static Property UnitInfoPartnerName = new Property(17, String.class, "unitInfoPartnerName", false, "UNIT_INFO_PARTNER_NAME");
        public final static Property UnitInfoPartnerBirthDate = new Property(18, String.class, "unitInfoPartnerBirthDate", false, "UNIT_INFO_PARTNER_BIRTH_DATE");
        public final static Property UnitInfoPartnerKTPSIM = new Property(19, String.class, "unitInfoPartnerKTPSIM", false, "UNIT_INFO_PARTNER_KTPSIM");
        public final static Property UnitInfoNamaAlatBerat = new Property(20, String.class, "unitInfoNamaAlatBerat", false, "UNIT_INFO_NAMA_ALAT_BERAT");
        public final static Property UnitInfoLokasiResiko = new Property(21, String.class, "unitInfoLokasiResiko", false, "UNIT_INFO_LOKASI_RESIKO");
        public final static Property UnitInfoDeskripsiBatasKewajiban = new Property(22, String.class, "unitInfoDeskripsiBatasKewajiban", false, "UNIT_INFO_DESKRIPSI_BATAS_KEWAJIBAN");
        public final static Property UnitInfoKeadaanSituasi = new Property(23, String.class, "unitInfoKeadaanSituasi", false, "UNIT_INFO_KEADAAN_SITUASI");
        public final static Property UnitInfoKondisiJaminan = new Property(24, String.class, "unitInfoKondisiJaminan", false, "UNIT_INFO_KONDISI_JAMINAN");
        public final static Property UnitInfoKelasKonstruksi = new Property(25, String.class, "unitInfoKelasKonstruksi", false, "UNIT_INFO_KELAS_KONSTRUKSI");
        public final static Property UnitInfoNamaKapal = new Property(26, String.class, "unitInfoNamaKapal", false, "UNIT_INFO_NAMA_KAPAL");
        public final static Property UnitInfoTanggalBerlayar = new Property(27, String.class, "unitInfoTanggalBerlayar", false, "UNIT_INFO_TANGGAL_BERLAYAR");
        public final static Property UnitInfoRute = new Property(28, String.class, "unitInfoRute", false, "UNIT_INFO_RUTE");
        /**
         * The ordinal is the last one, 29, giving thirty properties; adding a column means giving
         * it ordinal 30 and extending createTable, both bindValues methods and both readEntity
         * methods in the same position.
         */
        public final static Property UnitInfoDeskripsiPertanggungan = new Property(29, String.class, "unitInfoDeskripsiPertanggungan", false, "UNIT_INFO_DESKRIPSI_PERTANGGUNGAN");
    }

    /**
     * Built on first use by _queryPolicyStorage_VehicleStorageList and then reused for every call;
     * it stays null until then and is guarded by the lock on this DAO.
     */
    private Query<VehicleStorage> policyStorage_VehicleStorageListQuery;

    /**
     * The DaoConfig supplies the table metadata the base class works from; this form keeps no
     * session.
     */
    public VehicleStorageDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This form also hands the session to the base class, which keeps it alongside the config.
     */
    public VehicleStorageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing; with false the same call fails on an
        // existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The columns are declared in ordinal order, so the position of each column matches its
        // Properties ordinal; POLICY_ID is a plain INTEGER with no foreign-key clause, so the link
        // to a policy is kept only by the values written into it.
        db.execSQL("CREATE TABLE " + constraint + "\"VEHICLE_STORAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VEH_TYPE\" TEXT," + // 1: vehType
                "\"VEH_REGISTRATION_NUMBER\" TEXT," + // 2: vehRegistrationNumber
                "\"POLICY_NUMBER\" TEXT," + // 3: policyNumber
                "\"VEH_MANUFACTURER\" TEXT," + // 4: vehManufacturer
                "\"UNIT_NO\" TEXT," + // 5: unitNo
                "\"POLICY_ID\" INTEGER," + // 6: policyId
                "\"UNIT_INFO_NAME\" TEXT," + // 7: unitInfoName
                "\"UNIT_INFO_KODE_POS\" TEXT," + // 8: unitInfoKodePos
                "\"UNIT_INFO_CATATAN\" TEXT," + // 9: unitInfoCatatan
                "\"UNIT_INFO_OKUPASI\" TEXT," + // 10: unitInfoOkupasi
                "\"UNIT_INFO_BATAS\" TEXT," + // 11: unitInfoBatas
                "\"UNIT_INFO_JENIS_KELAMIN\" TEXT," + // 12: unitInfoJenisKelamin
                "\"UNIT_INFO_TANGGAL_LAHIR\" TEXT," + // 13: unitInfoTanggalLahir
                "\"UNIT_INFO_NO_KTPSIM\" TEXT," + // 14: unitInfoNoKTPSIM
                "\"UNIT_INFO_JABATAN\" TEXT," + // 15: unitInfoJabatan
                "\"UNIT_INFO_TANGGAL_BERLAKU\" TEXT," + // 16: unitInfoTanggalBerlaku
                "\"UNIT_INFO_PARTNER_NAME\" TEXT," + // 17: unitInfoPartnerName
                "\"UNIT_INFO_PARTNER_BIRTH_DATE\" TEXT," + // 18: unitInfoPartnerBirthDate
                "\"UNIT_INFO_PARTNER_KTPSIM\" TEXT," + // 19: unitInfoPartnerKTPSIM
                "\"UNIT_INFO_NAMA_ALAT_BERAT\" TEXT," + // 20: unitInfoNamaAlatBerat
                "\"UNIT_INFO_LOKASI_RESIKO\" TEXT," + // 21: unitInfoLokasiResiko
                "\"UNIT_INFO_DESKRIPSI_BATAS_KEWAJIBAN\" TEXT," + // 22: unitInfoDeskripsiBatasKewajiban
                "\"UNIT_INFO_KEADAAN_SITUASI\" TEXT," + // 23: unitInfoKeadaanSituasi
                "\"UNIT_INFO_KONDISI_JAMINAN\" TEXT," + // 24: unitInfoKondisiJaminan
                "\"UNIT_INFO_KELAS_KONSTRUKSI\" TEXT," + // 25: unitInfoKelasKonstruksi
                "\"UNIT_INFO_NAMA_KAPAL\" TEXT," + // 26: unitInfoNamaKapal
                "\"UNIT_INFO_TANGGAL_BERLAYAR\" TEXT," + // 27: unitInfoTanggalBerlayar
                "\"UNIT_INFO_RUTE\" TEXT," + // 28: unitInfoRute
                "\"UNIT_INFO_DESKRIPSI_PERTANGGUNGAN\" TEXT);"); // 29: unitInfoDeskripsiPertanggungan
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true a missing table is not an error; with false, dropping a table that is
        // not there fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VEHICLE_STORAGE\"";
        db.execSQL(sql);
    }

    /**
     * The base class may use either bindValues overload depending on the statement type it holds,
     * so both must bind the same values at the same indices; SQLite parameters are 1-based, so
     * each field goes to its ordinal plus one.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, VehicleStorage entity) {
        // Clearing first matters when a statement is reused: a field that is null on this entity
        // is simply not bound, and only a cleared slot reads as NULL instead of the previous
        // entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, and because _id is INTEGER PRIMARY KEY
        // AUTOINCREMENT SQLite then picks a new key on insert; a non-null id is written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String vehType = entity.getVehType();
        if (vehType != null) {
            stmt.bindString(2, vehType);
        }
 
        String vehRegistrationNumber = entity.getVehRegistrationNumber();
        if (vehRegistrationNumber != null) {
            stmt.bindString(3, vehRegistrationNumber);
        }
 
        String policyNumber = entity.getPolicyNumber();
        if (policyNumber != null) {
            stmt.bindString(4, policyNumber);
        }
 
        String vehManufacturer = entity.getVehManufacturer();
        if (vehManufacturer != null) {
            stmt.bindString(5, vehManufacturer);
        }
 
        String unitNo = entity.getUnitNo();
        if (unitNo != null) {
            stmt.bindString(6, unitNo);
        }
 
        // policyId is bound with bindLong at index 7 (ordinal 6 plus one); it is the value the
        // policy query later matches against.
        Long policyId = entity.getPolicyId();
        if (policyId != null) {
            stmt.bindLong(7, policyId);
        }
 
        String unitInfoName = entity.getUnitInfoName();
        if (unitInfoName != null) {
            stmt.bindString(8, unitInfoName);
        }
 
        String unitInfoKodePos = entity.getUnitInfoKodePos();
        if (unitInfoKodePos != null) {
            stmt.bindString(9, unitInfoKodePos);
        }
 
        String unitInfoCatatan = entity.getUnitInfoCatatan();
        if (unitInfoCatatan != null) {
            stmt.bindString(10, unitInfoCatatan);
        }
 
        String unitInfoOkupasi = entity.getUnitInfoOkupasi();
        if (unitInfoOkupasi != null) {
            stmt.bindString(11, unitInfoOkupasi);
        }
 
        String unitInfoBatas = entity.getUnitInfoBatas();
        if (unitInfoBatas != null) {
            stmt.bindString(12, unitInfoBatas);
        }
 
        String unitInfoJenisKelamin = entity.getUnitInfoJenisKelamin();
        if (unitInfoJenisKelamin != null) {
            stmt.bindString(13, unitInfoJenisKelamin);
        }
 
        String unitInfoTanggalLahir = entity.getUnitInfoTanggalLahir();
        if (unitInfoTanggalLahir != null) {
            stmt.bindString(14, unitInfoTanggalLahir);
        }
 
        String unitInfoNoKTPSIM = entity.getUnitInfoNoKTPSIM();
        if (unitInfoNoKTPSIM != null) {
            stmt.bindString(15, unitInfoNoKTPSIM);
        }
 
        String unitInfoJabatan = entity.getUnitInfoJabatan();
        if (unitInfoJabatan != null) {
            stmt.bindString(16, unitInfoJabatan);
        }
 
        String unitInfoTanggalBerlaku = entity.getUnitInfoTanggalBerlaku();
        if (unitInfoTanggalBerlaku != null) {
            stmt.bindString(17, unitInfoTanggalBerlaku);
        }
 
        String unitInfoPartnerName = entity.getUnitInfoPartnerName();
        if (unitInfoPartnerName != null) {
            stmt.bindString(18, unitInfoPartnerName);
        }
 
        String unitInfoPartnerBirthDate = entity.getUnitInfoPartnerBirthDate();
        if (unitInfoPartnerBirthDate != null) {
            stmt.bindString(19, unitInfoPartnerBirthDate);
        }
 
        String unitInfoPartnerKTPSIM = entity.getUnitInfoPartnerKTPSIM();
        if (unitInfoPartnerKTPSIM != null) {
            stmt.bindString(20, unitInfoPartnerKTPSIM);
        }
 
        String unitInfoNamaAlatBerat = entity.getUnitInfoNamaAlatBerat();
        if (unitInfoNamaAlatBerat != null) {
            stmt.bindString(21, unitInfoNamaAlatBerat);
        }
 
        String unitInfoLokasiResiko = entity.getUnitInfoLokasiResiko();
        if (unitInfoLokasiResiko != null) {
            stmt.bindString(22, unitInfoLokasiResiko);
        }
 
        String unitInfoDeskripsiBatasKewajiban = entity.getUnitInfoDeskripsiBatasKewajiban();
        if (unitInfoDeskripsiBatasKewajiban != null) {
            stmt.bindString(23, unitInfoDeskripsiBatasKewajiban);
        }
 
        String unitInfoKeadaanSituasi = entity.getUnitInfoKeadaanSituasi();
        if (unitInfoKeadaanSituasi != null) {
            stmt.bindString(24, unitInfoKeadaanSituasi);
        }
 
        String unitInfoKondisiJaminan = entity.getUnitInfoKondisiJaminan();
        if (unitInfoKondisiJaminan != null) {
            stmt.bindString(25, unitInfoKondisiJaminan);
        }
 
        String unitInfoKelasKonstruksi = entity.getUnitInfoKelasKonstruksi();
        if (unitInfoKelasKonstruksi != null) {
            stmt.bindString(26, unitInfoKelasKonstruksi);
        }
 
        String unitInfoNamaKapal = entity.getUnitInfoNamaKapal();
        if (unitInfoNamaKapal != null) {
            stmt.bindString(27, unitInfoNamaKapal);
        }
 
        String unitInfoTanggalBerlayar = entity.getUnitInfoTanggalBerlayar();
        if (unitInfoTanggalBerlayar != null) {
            stmt.bindString(28, unitInfoTanggalBerlayar);
        }
 
        String unitInfoRute = entity.getUnitInfoRute();
        if (unitInfoRute != null) {
            stmt.bindString(29, unitInfoRute);
        }
 
        // The last binding uses index 30, ordinal 29 plus one, so the statement must carry thirty
        // parameters in column order.
        String unitInfoDeskripsiPertanggungan = entity.getUnitInfoDeskripsiPertanggungan();
        if (unitInfoDeskripsiPertanggungan != null) {
            stmt.bindString(30, unitInfoDeskripsiPertanggungan);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VehicleStorage entity) {
        // Same reason as the other overload: bindings survive on a reused statement, so without
        // this a null field would keep an earlier entity's value.
        stmt.clearBindings();
 
        // As in the other overload, a null id is left unbound so SQLite assigns the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String vehType = entity.getVehType();
        if (vehType != null) {
            stmt.bindString(2, vehType);
        }
 
        String vehRegistrationNumber = entity.getVehRegistrationNumber();
        if (vehRegistrationNumber != null) {
            stmt.bindString(3, vehRegistrationNumber);
        }
 
        String policyNumber = entity.getPolicyNumber();
        if (policyNumber != null) {
            stmt.bindString(4, policyNumber);
        }
 
        String vehManufacturer = entity.getVehManufacturer();
        if (vehManufacturer != null) {
            stmt.bindString(5, vehManufacturer);
        }
 
        String unitNo = entity.getUnitNo();
        if (unitNo != null) {
            stmt.bindString(6, unitNo);
        }
 
        // Index 7 here must stay equal to the index in the DatabaseStatement overload; the two
        // methods are kept in step by hand.
        Long policyId = entity.getPolicyId();
        if (policyId != null) {
            stmt.bindLong(7, policyId);
        }
 
        String unitInfoName = entity.getUnitInfoName();
        if (unitInfoName != null) {
            stmt.bindString(8, unitInfoName);
        }
 
        String unitInfoKodePos = entity.getUnitInfoKodePos();
        if (unitInfoKodePos != null) {
            stmt.bindString(9, unitInfoKodePos);
        }
 
        String unitInfoCatatan = entity.getUnitInfoCatatan();
        if (unitInfoCatatan != null) {
            stmt.bindString(10, unitInfoCatatan);
        }
 
        String unitInfoOkupasi = entity.getUnitInfoOkupasi();
        if (unitInfoOkupasi != null) {
            stmt.bindString(11, unitInfoOkupasi);
        }
 
        String unitInfoBatas = entity.getUnitInfoBatas();
        if (unitInfoBatas != null) {
            stmt.bindString(12, unitInfoBatas);
        }
 
        String unitInfoJenisKelamin = entity.getUnitInfoJenisKelamin();
        if (unitInfoJenisKelamin != null) {
            stmt.bindString(13, unitInfoJenisKelamin);
        }
 
        String unitInfoTanggalLahir = entity.getUnitInfoTanggalLahir();
        if (unitInfoTanggalLahir != null) {
            stmt.bindString(14, unitInfoTanggalLahir);
        }
 
        String unitInfoNoKTPSIM = entity.getUnitInfoNoKTPSIM();
        if (unitInfoNoKTPSIM != null) {
            stmt.bindString(15, unitInfoNoKTPSIM);
        }
 
        String unitInfoJabatan = entity.getUnitInfoJabatan();
        if (unitInfoJabatan != null) {
            stmt.bindString(16, unitInfoJabatan);
        }
 
        String unitInfoTanggalBerlaku = entity.getUnitInfoTanggalBerlaku();
        if (unitInfoTanggalBerlaku != null) {
            stmt.bindString(17, unitInfoTanggalBerlaku);
        }
 
        String unitInfoPartnerName = entity.getUnitInfoPartnerName();
        if (unitInfoPartnerName != null) {
            stmt.bindString(18, unitInfoPartnerName);
        }
 
        String unitInfoPartnerBirthDate = entity.getUnitInfoPartnerBirthDate();
        if (unitInfoPartnerBirthDate != null) {
            stmt.bindString(19, unitInfoPartnerBirthDate);
        }
 
        String unitInfoPartnerKTPSIM = entity.getUnitInfoPartnerKTPSIM();
        if (unitInfoPartnerKTPSIM != null) {
            stmt.bindString(20, unitInfoPartnerKTPSIM);
        }
 
        String unitInfoNamaAlatBerat = entity.getUnitInfoNamaAlatBerat();
        if (unitInfoNamaAlatBerat != null) {
            stmt.bindString(21, unitInfoNamaAlatBerat);
        }
 
        String unitInfoLokasiResiko = entity.getUnitInfoLokasiResiko();
        if (unitInfoLokasiResiko != null) {
            stmt.bindString(22, unitInfoLokasiResiko);
        }
 
        String unitInfoDeskripsiBatasKewajiban = entity.getUnitInfoDeskripsiBatasKewajiban();
        if (unitInfoDeskripsiBatasKewajiban != null) {
            stmt.bindString(23, unitInfoDeskripsiBatasKewajiban);
        }
 
        String unitInfoKeadaanSituasi = entity.getUnitInfoKeadaanSituasi();
        if (unitInfoKeadaanSituasi != null) {
            stmt.bindString(24, unitInfoKeadaanSituasi);
        }
 
        String unitInfoKondisiJaminan = entity.getUnitInfoKondisiJaminan();
        if (unitInfoKondisiJaminan != null) {
            stmt.bindString(25, unitInfoKondisiJaminan);
        }
 
        String unitInfoKelasKonstruksi = entity.getUnitInfoKelasKonstruksi();
        if (unitInfoKelasKonstruksi != null) {
            stmt.bindString(26, unitInfoKelasKonstruksi);
        }
 
        String unitInfoNamaKapal = entity.getUnitInfoNamaKapal();
        if (unitInfoNamaKapal != null) {
            stmt.bindString(27, unitInfoNamaKapal);
        }
 
        String unitInfoTanggalBerlayar = entity.getUnitInfoTanggalBerlayar();
        if (unitInfoTanggalBerlayar != null) {
            stmt.bindString(28, unitInfoTanggalBerlayar);
        }
 
        String unitInfoRute = entity.getUnitInfoRute();
        if (unitInfoRute != null) {
            stmt.bindString(29, unitInfoRute);
        }
 
        // Index 30 closes the list, matching the thirty columns created by createTable.
        String unitInfoDeskripsiPertanggungan = entity.getUnitInfoDeskripsiPertanggungan();
        if (unitInfoDeskripsiPertanggungan != null) {
            stmt.bindString(30, unitInfoDeskripsiPertanggungan);
        }
    }

    /**
     * Only the key column is read, at offset + 0; a NULL column gives null rather than 0, since
     * Cursor.getLong would return 0 for NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VehicleStorage readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, so with offset 0 policyId comes from
        // column 6, while a non-zero offset lets the same code pick these columns out of a wider
        // row. The values are passed positionally, so their order must match the parameter order
        // of the VehicleStorage constructor. Every column is null-checked first because getLong
        // and getString would otherwise turn NULL into 0 or into a value that looks stored.
        VehicleStorage entity = new VehicleStorage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // vehType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // vehRegistrationNumber
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // policyNumber
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // vehManufacturer
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // unitNo
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // policyId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // unitInfoName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // unitInfoKodePos
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // unitInfoCatatan
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // unitInfoOkupasi
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // unitInfoBatas
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // unitInfoJenisKelamin
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // unitInfoTanggalLahir
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // unitInfoNoKTPSIM
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // unitInfoJabatan
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // unitInfoTanggalBerlaku
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // unitInfoPartnerName
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // unitInfoPartnerBirthDate
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // unitInfoPartnerKTPSIM
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // unitInfoNamaAlatBerat
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // unitInfoLokasiResiko
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // unitInfoDeskripsiBatasKewajiban
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // unitInfoKeadaanSituasi
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // unitInfoKondisiJaminan
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // unitInfoKelasKonstruksi
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // unitInfoNamaKapal
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // unitInfoTanggalBerlayar
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // unitInfoRute
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29) // unitInfoDeskripsiPertanggungan
        );
        // The entity holds no reference to the cursor; it is built only from values copied out of
        // the current row.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VehicleStorage entity, int offset) {
        // This form overwrites an existing instance in place instead of allocating a new one;
        // every setter is called, so a NULL column clears that field rather than leaving the old
        // value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVehType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVehRegistrationNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPolicyNumber(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVehManufacturer(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUnitNo(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // policyId uses getLong like the id; reading it with getString would give the number as
        // text and fail to match the Long setter.
        entity.setPolicyId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setUnitInfoName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUnitInfoKodePos(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUnitInfoCatatan(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUnitInfoOkupasi(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUnitInfoBatas(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUnitInfoJenisKelamin(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUnitInfoTanggalLahir(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUnitInfoNoKTPSIM(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUnitInfoJabatan(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setUnitInfoTanggalBerlaku(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setUnitInfoPartnerName(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setUnitInfoPartnerBirthDate(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setUnitInfoPartnerKTPSIM(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setUnitInfoNamaAlatBerat(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setUnitInfoLokasiResiko(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setUnitInfoDeskripsiBatasKewajiban(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setUnitInfoKeadaanSituasi(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setUnitInfoKondisiJaminan(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setUnitInfoKelasKonstruksi(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setUnitInfoNamaKapal(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setUnitInfoTanggalBerlayar(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setUnitInfoRute(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        // Column offset + 29 is the last one read, keeping the same thirty-column layout as the
        // constructor-based readEntity.
        entity.setUnitInfoDeskripsiPertanggungan(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(VehicleStorage entity, long rowId) {
        // Because _id is declared INTEGER PRIMARY KEY, SQLite makes it an alias of the rowid, so
        // the rowId returned by the insert is the new _id; storing it on the entity lets later
        // updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VehicleStorage entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(VehicleStorage entity) {
        // Unlike getKey this dereferences entity directly, so callers must pass a non-null entity;
        // an entity not yet inserted has a null id and returns false.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class that entities of this table may be changed after
        // loading, which the setters and the in-place readEntity rely on.
        return true;
    }
    
    /** Internal query to resolve the "vehicleStorageList" to-many relationship of PolicyStorage. */
    public List<VehicleStorage> _queryPolicyStorage_VehicleStorageList(Long policyId) {
        // The lock makes sure only one thread builds the query; later callers find the field set
        // and skip the builder.
        synchronized (this) {
            if (policyStorage_VehicleStorageListQuery == null) {
                QueryBuilder<VehicleStorage> queryBuilder = queryBuilder();
                // eq(null) only reserves a parameter slot in the WHERE clause on POLICY_ID; the
                // real value is supplied per call through setParameter at index 0.
                queryBuilder.where(Properties.PolicyId.eq(null));
                policyStorage_VehicleStorageListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance tied to the calling thread, so setting the
        // parameter here cannot change the value another thread is using with the shared cached
        // query.
        Query<VehicleStorage> query = policyStorage_VehicleStorageListQuery.forCurrentThread();
        // Parameter 0 is the single slot created by the where clause above; for example, passing 5
        // runs the query for rows whose POLICY_ID is 5.
        query.setParameter(0, policyId);
        // Runs the query at once and returns all matching rows as VehicleStorage entities built by
        // readEntity.
        return query.list();
    }

}
