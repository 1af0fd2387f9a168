/*
 * Holds one insured unit record, a vehicle or another kind of unit, whose fields line up with the
 * VEHICLE_STORAGE table and are filled from Gson JSON objects. jsonParse copies trimmed text from
 * an upper-case-keyed unit object into the vehicle and unitInfo fields, sets view type 1 and
 * returns the object's SUM_INSURED array when it is non-empty. insuredParse fills the three
 * insured fields from one object and sets view type 2. addFields adds the 23 unitInfo columns to
 * an existing table; SQLite refuses to add a column twice, so it suits a one-time upgrade step.
 * Keys missing from the JSON leave their fields as they were, so a reused instance keeps earlier
 * values.
 */
package com.selroren.raksaclaim2.storage;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.greenrobot.greendao.database.Database;

/**
 * Plain mutable bean with no validation: every setter stores its argument as given, null included.
 */
public class VehicleStorage {

    /**
     * Row key; stays null until set through the long constructor or setId, since neither parse
     * method touches it.
     */
    private Long id;

    private String vehType;

    private String vehRegistrationNumber;

    private String policyNumber;

    private String vehManufacturer;

    /**
     * Set only by the long constructor or setPolicyId; the NO_POLIS key from the JSON goes to
     * policyNumber and never feeds this id.
     */
    private Long policyId;

    private String unitNo;

    /**
     * Filled from CHASSIS_NUMBER, then replaced by NO_RANGKA when both keys are present.
     */
    private String vehNo;

    /**
     * Filled from VEHICLE_NUMBER, then replaced by NO_MESIN when both keys are present.
     */
    private String engineNo;

    private String color;

    /**
     * Kept as text, so a numeric YEAR of 2019 is stored as "2019"; TAHUN_PEMBUATAN takes
     * precedence over YEAR.
     */
    private String yearProd;

    private String model;

    /**
     * The three insured fields are written only by insuredParse or their setters; jsonParse never
     * sets them.
     */
    private String insuredYear;

    private String insuredType;

    private String insuredAmount;

    /**
     * 0 on a new instance, 1 after jsonParse, 2 after insuredParse; whichever parse ran last
     * decides the value.
     */
    private int viewType;

    /**
     * False by default and changed only through setShowTitle; neither parse method nor any
     * constructor sets it.
     */
    private boolean isShowTitle;

    /**
     * False by default and changed only through setExpired.
     */
    private boolean isExpired;

    /**
     * First of the 23 unitInfo fields; they appear in the same order in the long constructor and
     * in addFields, which adds one column for each.
     */
    private String unitInfoName;

    private String unitInfoKodePos;

    private String unitInfoCatatan;

    private String unitInfoOkupasi;

    private String unitInfoBatas;

    private String unitInfoJenisKelamin;

    private String unitInfoTanggalLahir;

    private String unitInfoNoKTPSIM;

    private String unitInfoJabatan;

    private String unitInfoTanggalBerlaku;

    private String unitInfoPartnerName;

    private String unitInfoPartnerBirthDate;

    private String unitInfoPartnerKTPSIM;

    private String unitInfoNamaAlatBerat;

    private String unitInfoLokasiResiko;

    private String unitInfoDeskripsiBatasKewajiban;

    private String unitInfoKeadaanSituasi;

    private String unitInfoKondisiJaminan;

    private String unitInfoKelasKonstruksi;

    private String unitInfoNamaKapal;

    private String unitInfoTanggalBerlayar;

    private String unitInfoRute;

    private String unitInfoDeskripsiPertanggungan;

    /**
     * Leaves every reference field null, viewType 0 and both flags false until the parse methods
     * or setters fill it.
     */
    public VehicleStorage() {}

    /**
     * Takes the key, five vehicle and policy strings, the policy id and all 23 unitInfo values.
     * unitNo comes before policyId here, unlike the field order, so mind the position when calling
     * it. Color, model, engine and chassis numbers, year, the insured fields, viewType and both
     * flags are not parameters and keep their defaults.
     */
    public VehicleStorage(Long id, String vehType, String vehRegistrationNumber, String policyNumber, String vehManufacturer, String unitNo, Long policyId,
                          String unitInfoName, String unitInfoKodePos, String unitInfoCatatan, String unitInfoOkupasi, String unitInfoBatas, String unitInfoJenisKelamin,
                          String unitInfoTanggalLahir, String unitInfoNoKTPSIM, String unitInfoJabatan, String unitInfoTanggalBerlaku, String unitInfoPartnerName,
                          String unitInfoPartnerBirthDate, String unitInfoPartnerKTPSIM, String unitInfoNamaAlatBerat, String unitInfoLokasiResiko, String unitInfoDeskripsiBatasKewajiban,
                          String unitInfoKeadaanSituasi, String unitInfoKondisiJaminan, String unitInfoKelasKonstruksi, String unitInfoNamaKapal, String unitInfoTanggalBerlayar,
                          String unitInfoRute, String unitInfoDeskripsiPertanggungan) {
        this.id = id;
        this.vehType = vehType;
        this.vehRegistrationNumber = vehRegistrationNumber;
        this.policyNumber = policyNumber;
        this.vehManufacturer = vehManufacturer;
        this.unitNo = unitNo;
        this.policyId = policyId;
        this.unitInfoName = unitInfoName;
        this.unitInfoKodePos = unitInfoKodePos;
        this.unitInfoCatatan = unitInfoCatatan;
        this.unitInfoOkupasi = unitInfoOkupasi;
        this.unitInfoBatas = unitInfoBatas;
        this.unitInfoJenisKelamin = unitInfoJenisKelamin;
        this.unitInfoTanggalLahir = unitInfoTanggalLahir;
        this.unitInfoNoKTPSIM = unitInfoNoKTPSIM;
        this.unitInfoJabatan = unitInfoJabatan;
        this.unitInfoTanggalBerlaku = unitInfoTanggalBerlaku;
        this.unitInfoPartnerName = unitInfoPartnerName;
        this.unitInfoPartnerBirthDate = unitInfoPartnerBirthDate;
        this.unitInfoPartnerKTPSIM = unitInfoPartnerKTPSIM;
        this.unitInfoNamaAlatBerat = unitInfoNamaAlatBerat;
        this.unitInfoLokasiResiko = unitInfoLokasiResiko;
        this.unitInfoDeskripsiBatasKewajiban = unitInfoDeskripsiBatasKewajiban;
        this.unitInfoKeadaanSituasi = unitInfoKeadaanSituasi;
        this.unitInfoKondisiJaminan = unitInfoKondisiJaminan;
        this.unitInfoKelasKonstruksi = unitInfoKelasKonstruksi;
        this.unitInfoNamaKapal = unitInfoNamaKapal;
        this.unitInfoTanggalBerlayar = unitInfoTanggalBerlayar;
        this.unitInfoRute = unitInfoRute;
        this.unitInfoDeskripsiPertanggungan = unitInfoDeskripsiPertanggungan;
    }

    /**
     * Runs 23 separate ALTER TABLE statements, each adding one nullable VARCHAR column. If a
     * column already exists SQLite rejects the statement, so this fails on a table that already
     * has them. The method opens no transaction itself, so a failure part way leaves the earlier
     * columns in place and a second run would then fail on the first of those.
     */
    public static void addFields(Database db) {
        // Column names are the field names in upper case with underscores, for example
        // unitInfoKodePos becomes UNIT_INFO_KODE_POS, so a new unitInfo field needs a matching
        // statement here.
        db.execSQL("ALTER TABLE VEHICLE_STORAGE ADD UNIT_INFO_NAME VARCHAR");
        db.execSQL("ALTER TABLE VEHICLE_STORAGE ADD UNIT_INFO_KODE_POS VARCHAR");
        db.execSQL("ALTER TABLE VEHICLE_STORAGE ADD UNIT_INFO_CATATAN VARCHAR");
        db.execSQL("ALTER TABLE VEHICLE_STORAGE ADD UNIT_INFO_OKUPASI VARCHAR");
        db.execSQL("ALTER TABLE VEHICLE_STORAGE ADD UNIT_INFO_BATAS VARCHAR");
        db.execSQL("ALTER TABLE VEHICLE_STORAGE ADD UNIT_INFO_JENIS_KELAMIN VARCHAR");
        db.execSQL("ALTER TABLE VEHICLE_STORAGE ADD UNIT_INFO_TANGGAL_LAHIR VARCHAR");
        // The capital run KTPSIM stays one word in the column name, giving UNIT_INFO_NO_KTPSIM.
        db.execSQL("ALTER TABLE VEHICLE_STORAGE ADD UNIT_INFO_NO_KTPSIM VARCHAR");
        db.execSQL("ALTER TABLE VEHICLE_STORAGE ADD UNIT_INFO_JABATAN VARCHAR");
        db.execSQL("ALTER TABLE VEHICLE_STORAGE ADD UNIT_INFO_TANGGAL_BERLAKU VARCHAR");
        db.execSQL("ALTER TABLE VEHICLE_STORAGE ADD UNIT_INFO_PARTNER_NAME VARCHAR");
        db.execSQL("ALTER TABLE VEHICLE_STORAGE ADD UNIT_INFO_PARTNER_BIRTH_DATE VARCHAR");
        db.execSQL("ALTER TABLE VEHICLE_STORAGE ADD UNIT_INFO_PARTNER_KTPSIM VARCHAR");
        db.execSQL("ALTER TABLE VEHICLE_STORAGE ADD UNIT_INFO_NAMA_ALAT_BERAT VARCHAR");
        db.execSQL("ALTER TABLE VEHICLE_STORAGE ADD UNIT_INFO_LOKASI_RESIKO VARCHAR");
        db.execSQL("ALTER TABLE VEHICLE_STORAGE ADD UNIT_INFO_DESKRIPSI_BATAS_KEWAJIBAN VARCHAR");
        db.execSQL("ALTER TABLE VEHICLE_STORAGE ADD UNIT_INFO_KEADAAN_SITUASI VARCHAR");
        db.execSQL("ALTER TABLE VEHICLE_STORAGE ADD UNIT_INFO_KONDISI_JAMINAN VARCHAR");
        db.execSQL("ALTER TABLE VEHICLE_STORAGE ADD UNIT_INFO_KELAS_KONSTRUKSI VARCHAR");
        db.execSQL("ALTER TABLE VEHICLE_STORAGE ADD UNIT_INFO_NAMA_KAPAL VARCHAR");
        db.execSQL("ALTER TABLE VEHICLE_STORAGE ADD UNIT_INFO_TANGGAL_BERLAYAR VARCHAR");
        db.execSQL("ALTER TABLE VEHICLE_STORAGE ADD UNIT_INFO_RUTE VARCHAR");
        db.execSQL("ALTER TABLE VEHICLE_STORAGE ADD UNIT_INFO_DESKRIPSI_PERTANGGUNGAN VARCHAR");
    }

    /**
     * Each key is copied only when its value is a JSON primitive. getAsString turns numbers and
     * booleans into text, and trim drops outer spaces, so " 2019 " is stored as "2019". Missing
     * keys, objects, arrays and JSON null leave the field untouched, except for NO_POLISI. Keys
     * are read in a fixed order, and where two keys feed one field the later one wins.
     */
    public JsonArray jsonParse(JsonObject vehicleJson) {
        // UNIT_NO is read before NO_UNIT, so when both are present NO_UNIT wins: with UNIT_NO "7"
        // and NO_UNIT "8", unitNo ends as "8".
        if(vehicleJson.get("UNIT_NO") != null && vehicleJson.get("UNIT_NO") instanceof JsonPrimitive) {
            if(vehicleJson.get("UNIT_NO").isJsonNull()) {
                setUnitNo("");
            } else {
                setUnitNo(vehicleJson.get("UNIT_NO").getAsString().trim());
            }
        }

        if(vehicleJson.get("NO_UNIT") != null && vehicleJson.get("NO_UNIT") instanceof JsonPrimitive)
            setUnitNo(vehicleJson.get("NO_UNIT").getAsString().trim());

        if(vehicleJson.get("NO_POLIS") != null && vehicleJson.get("NO_POLIS") instanceof JsonPrimitive)
            setPolicyNumber(vehicleJson.get("NO_POLIS").getAsString().trim());

        // Once this key exists a registration number is always set. A non-blank primitive is kept
        // after trimming, while blank text, JSON null, an object or an array all fall back to
        // "TBA". Without the key the field keeps its previous value, which may be null.
        if(vehicleJson.get("NO_POLISI") != null){
            if(vehicleJson.get("NO_POLISI") instanceof JsonPrimitive){
                if(vehicleJson.get("NO_POLISI").isJsonNull()){
                    setVehRegistrationNumber("TBA");
                } else {
                    String policeNumber = vehicleJson.get("NO_POLISI").getAsString().trim();
                    // The check runs after trim, so a value of only spaces also counts as empty
                    // and becomes "TBA".
                    if(policeNumber.isEmpty()){
                        setVehRegistrationNumber("TBA");
                    } else {
                        setVehRegistrationNumber(policeNumber);
                    }
                }
            } else {
                // Reached for every non-primitive value, and in Gson that includes JSON null,
                // because JsonNull is not a JsonPrimitive.
                setVehRegistrationNumber("TBA");
            }
        }

        // The VEHICLE_* keys do not map to fields by their key text: VEHICLE_CATEGORY goes to
        // vehType and VEHICLE_NUMBER to engineNo.
        if(vehicleJson.get("VEHICLE_MAKE") != null && vehicleJson.get("VEHICLE_MAKE") instanceof JsonPrimitive)
            setVehManufacturer(vehicleJson.get("VEHICLE_MAKE").getAsString().trim());

        if(vehicleJson.get("VEHICLE_CATEGORY") != null && vehicleJson.get("VEHICLE_CATEGORY") instanceof JsonPrimitive)
            setVehType(vehicleJson.get("VEHICLE_CATEGORY").getAsString().trim());

        if(vehicleJson.get("VEHICLE_MODEL") != null && vehicleJson.get("VEHICLE_MODEL") instanceof JsonPrimitive)
            setModel(vehicleJson.get("VEHICLE_MODEL").getAsString().trim());

        // Stored as the engine number; NO_MESIN further down replaces it when present.
        if(vehicleJson.get("VEHICLE_NUMBER") != null && vehicleJson.get("VEHICLE_NUMBER") instanceof JsonPrimitive)
            setEngineNo(vehicleJson.get("VEHICLE_NUMBER").getAsString().trim());

        // Fills vehNo; NO_RANGKA later in this method overrides it.
        if(vehicleJson.get("CHASSIS_NUMBER") != null && vehicleJson.get("CHASSIS_NUMBER") instanceof JsonPrimitive)
            setVehNo(vehicleJson.get("CHASSIS_NUMBER").getAsString().trim());

        // Gives way to TAHUN_PEMBUATAN if that key is also present.
        if(vehicleJson.get("YEAR") != null && vehicleJson.get("YEAR") instanceof JsonPrimitive)
            setYearProd(vehicleJson.get("YEAR").getAsString().trim());

        if(vehicleJson.get("COLOR") != null && vehicleJson.get("COLOR") instanceof JsonPrimitive)
            setColor(vehicleJson.get("COLOR").getAsString().trim());

        // From here most keys feed one unitInfo field each. Values are stored as trimmed text with
        // no date or number parsing, so date keys keep whatever format the JSON used.
        if(vehicleJson.get("NAMA") != null && vehicleJson.get("NAMA") instanceof JsonPrimitive)
            setUnitInfoName(vehicleJson.get("NAMA").getAsString().trim());

        if(vehicleJson.get("KODE_POS") != null && vehicleJson.get("KODE_POS") instanceof JsonPrimitive)
            setUnitInfoKodePos(vehicleJson.get("KODE_POS").getAsString().trim());

        if(vehicleJson.get("CATATAN") != null && vehicleJson.get("CATATAN") instanceof JsonPrimitive)
            setUnitInfoCatatan(vehicleJson.get("CATATAN").getAsString().trim());

        if(vehicleJson.get("OKUPASI") != null && vehicleJson.get("OKUPASI") instanceof JsonPrimitive)
            setUnitInfoOkupasi(vehicleJson.get("OKUPASI").getAsString().trim());

        if(vehicleJson.get("BATAS") != null && vehicleJson.get("BATAS") instanceof JsonPrimitive)
            setUnitInfoBatas(vehicleJson.get("BATAS").getAsString().trim());

        if(vehicleJson.get("JENIS_KELAMIN") != null && vehicleJson.get("JENIS_KELAMIN") instanceof JsonPrimitive)
            setUnitInfoJenisKelamin(vehicleJson.get("JENIS_KELAMIN").getAsString().trim());

        if(vehicleJson.get("TANGGAL_LAHIR") != null && vehicleJson.get("TANGGAL_LAHIR") instanceof JsonPrimitive)
            setUnitInfoTanggalLahir(vehicleJson.get("TANGGAL_LAHIR").getAsString().trim());

        if(vehicleJson.get("NO_KTP_SIM") != null && vehicleJson.get("NO_KTP_SIM") instanceof JsonPrimitive)
            setUnitInfoNoKTPSIM(vehicleJson.get("NO_KTP_SIM").getAsString().trim());

        if(vehicleJson.get("JABATAN") != null && vehicleJson.get("JABATAN") instanceof JsonPrimitive)
            setUnitInfoJabatan(vehicleJson.get("JABATAN").getAsString().trim());

        if(vehicleJson.get("TANGGAL_BERLAKU") != null && vehicleJson.get("TANGGAL_BERLAKU") instanceof JsonPrimitive)
            setUnitInfoTanggalBerlaku(vehicleJson.get("TANGGAL_BERLAKU").getAsString().trim());

        if(vehicleJson.get("NAMA_PASANGAN") != null && vehicleJson.get("NAMA_PASANGAN") instanceof JsonPrimitive)
            setUnitInfoPartnerName(vehicleJson.get("NAMA_PASANGAN").getAsString().trim());

        if(vehicleJson.get("TANGGAL_LAHIR_PASANGAN") != null && vehicleJson.get("TANGGAL_LAHIR_PASANGAN") instanceof JsonPrimitive)
            setUnitInfoPartnerBirthDate(vehicleJson.get("TANGGAL_LAHIR_PASANGAN").getAsString().trim());

        if(vehicleJson.get("NO_KTP_SIM_PASANGAN") != null && vehicleJson.get("NO_KTP_SIM_PASANGAN") instanceof JsonPrimitive)
            setUnitInfoPartnerKTPSIM(vehicleJson.get("NO_KTP_SIM_PASANGAN").getAsString().trim());

        if(vehicleJson.get("NAMA_ALAT_BERAT") != null && vehicleJson.get("NAMA_ALAT_BERAT") instanceof JsonPrimitive)
            setUnitInfoNamaAlatBerat(vehicleJson.get("NAMA_ALAT_BERAT").getAsString().trim());

        // Read after CHASSIS_NUMBER, so with CHASSIS_NUMBER "A1" and NO_RANGKA "B2" in one object,
        // vehNo ends as "B2".
        if(vehicleJson.get("NO_RANGKA") != null && vehicleJson.get("NO_RANGKA") instanceof JsonPrimitive)
            setVehNo(vehicleJson.get("NO_RANGKA").getAsString().trim());

        // Read after VEHICLE_NUMBER, so this value wins for engineNo when both are present.
        if(vehicleJson.get("NO_MESIN") != null && vehicleJson.get("NO_MESIN") instanceof JsonPrimitive)
            setEngineNo(vehicleJson.get("NO_MESIN").getAsString().trim());

        // Read after YEAR, so this value wins for yearProd when both are present.
        if(vehicleJson.get("TAHUN_PEMBUATAN") != null && vehicleJson.get("TAHUN_PEMBUATAN") instanceof JsonPrimitive)
            setYearProd(vehicleJson.get("TAHUN_PEMBUATAN").getAsString().trim());

        if(vehicleJson.get("LOKASI_RESIKO") != null && vehicleJson.get("LOKASI_RESIKO") instanceof JsonPrimitive)
            setUnitInfoLokasiResiko(vehicleJson.get("LOKASI_RESIKO").getAsString().trim());

        if(vehicleJson.get("DESKRIPSI_DARI_BATAS_KEWAJIBAN") != null && vehicleJson.get("DESKRIPSI_DARI_BATAS_KEWAJIBAN") instanceof JsonPrimitive)
            setUnitInfoDeskripsiBatasKewajiban(vehicleJson.get("DESKRIPSI_DARI_BATAS_KEWAJIBAN").getAsString().trim());

        if(vehicleJson.get("KEADAAN_DAN_SITUASI") != null && vehicleJson.get("KEADAAN_DAN_SITUASI") instanceof JsonPrimitive)
            setUnitInfoKeadaanSituasi(vehicleJson.get("KEADAAN_DAN_SITUASI").getAsString().trim());

        if(vehicleJson.get("KONDISI_DAN_JAMINAN") != null && vehicleJson.get("KONDISI_DAN_JAMINAN") instanceof JsonPrimitive)
            setUnitInfoKondisiJaminan(vehicleJson.get("KONDISI_DAN_JAMINAN").getAsString().trim());

        if(vehicleJson.get("KELAS_KONSTRUKSI") != null && vehicleJson.get("KELAS_KONSTRUKSI") instanceof JsonPrimitive)
            setUnitInfoKelasKonstruksi(vehicleJson.get("KELAS_KONSTRUKSI").getAsString().trim());

        if(vehicleJson.get("NAMA_KAPAL") != null && vehicleJson.get("NAMA_KAPAL") instanceof JsonPrimitive)
            setUnitInfoNamaKapal(vehicleJson.get("NAMA_KAPAL").getAsString().trim());

        if(vehicleJson.get("TANGGAL_BERLAYAR") != null && vehicleJson.get("TANGGAL_BERLAYAR") instanceof JsonPrimitive)
            setUnitInfoTanggalBerlayar(vehicleJson.get("TANGGAL_BERLAYAR").getAsString().trim());

        if(vehicleJson.get("RUTE") != null && vehicleJson.get("RUTE") instanceof JsonPrimitive)
            setUnitInfoRute(vehicleJson.get("RUTE").getAsString().trim());

        if(vehicleJson.get("DESKRIPSI_PERTANGGUNGAN") != null && vehicleJson.get("DESKRIPSI_PERTANGGUNGAN") instanceof JsonPrimitive)
            setUnitInfoDeskripsiPertanggungan(vehicleJson.get("DESKRIPSI_PERTANGGUNGAN").getAsString().trim());

        // Set unconditionally after all fields, so even an object with none of the keys sets type
        // 1; a later insuredParse on the same instance changes it to 2.
        setViewType(1);

        // Returns null when SUM_INSURED is absent, JSON null, not an array, or an empty array, so
        // callers must check for null before iterating.
        if(vehicleJson.get("SUM_INSURED") != null && vehicleJson.get("SUM_INSURED") instanceof JsonArray) {
            // getAsJsonArray returns the array held inside vehicleJson, not a copy, so changes to
            // the returned array show up in vehicleJson too.
            JsonArray array = vehicleJson.get("SUM_INSURED").getAsJsonArray();

            // A size of 0 is treated the same as a missing array.
            if(array.size() > 0)
                return array;

            return null;
        } else {
            return null;
        }

    }

    /**
     * Reads the POLICY_YEAR, UW_COVERAGE_DESCRIPTION and AMOUNT keys under the same rule as
     * jsonParse: only primitive values are copied, trimmed, and anything else leaves the field
     * unchanged. It leaves the vehicle and unitInfo fields untouched.
     */
    public void insuredParse(JsonObject insuredJson) {
        if(insuredJson.get("POLICY_YEAR") != null && insuredJson.get("POLICY_YEAR") instanceof JsonPrimitive)
            setInsuredYear(insuredJson.get("POLICY_YEAR").getAsString().trim());

        if(insuredJson.get("UW_COVERAGE_DESCRIPTION") != null && insuredJson.get("UW_COVERAGE_DESCRIPTION") instanceof JsonPrimitive)
            setInsuredType(insuredJson.get("UW_COVERAGE_DESCRIPTION").getAsString().trim());

        // A numeric AMOUNT such as 2500000 is stored as the text "2500000"; this method does no
        // rounding, formatting or number parsing.
        if(insuredJson.get("AMOUNT") != null && insuredJson.get("AMOUNT") instanceof JsonPrimitive)
            setInsuredAmount(insuredJson.get("AMOUNT").getAsString().trim());

        // Set last, whichever keys were present.
        setViewType(2);

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVehType() {
        return vehType;
    }

    public void setVehType(String vehType) {
        this.vehType = vehType;
    }

    public String getVehRegistrationNumber() {
        return vehRegistrationNumber;
    }

    /**
     * Accepts any value, null included; the "TBA" default is applied only by jsonParse, not here.
     */
    public void setVehRegistrationNumber(String vehRegistrationNumber) {
        this.vehRegistrationNumber = vehRegistrationNumber;
    }

    public String getPolicyNumber() {
        return policyNumber;
    }

    public void setPolicyNumber(String policyNumber) {
        this.policyNumber = policyNumber;
    }

    public String getVehManufacturer() {
        return vehManufacturer;
    }

    public void setVehManufacturer(String vehManufacturer) {
        this.vehManufacturer = vehManufacturer;
    }

    public Long getPolicyId() {
        return policyId;
    }

    public void setPolicyId(Long policyId) {
        this.policyId = policyId;
    }

    public String getUnitNo() {
        return unitNo;
    }

    /**
     * jsonParse calls this for both UNIT_NO and NO_UNIT, so the last of the two present wins.
     */
    public void setUnitNo(String unitNo) {
        this.unitNo = unitNo;
    }

    public String getVehNo() {
        return vehNo;
    }

    public void setVehNo(String vehNo) {
        this.vehNo = vehNo;
    }

    public String getEngineNo() {
        return engineNo;
    }

    public void setEngineNo(String engineNo) {
        this.engineNo = engineNo;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getYearProd() {
        return yearProd;
    }

    public void setYearProd(String yearProd) {
        this.yearProd = yearProd;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getInsuredYear() {
        return insuredYear;
    }

    public void setInsuredYear(String insuredYear) {
        this.insuredYear = insuredYear;
    }

    public String getInsuredType() {
        return insuredType;
    }

    public void setInsuredType(String insuredType) {
        this.insuredType = insuredType;
    }

    public String getInsuredAmount() {
        return insuredAmount;
    }

    public void setInsuredAmount(String insuredAmount) {
        this.insuredAmount = insuredAmount;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * No range check here; the parse methods only ever store 1 or 2.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isShowTitle() {
        return isShowTitle;
    }

    /**
     * Writes the isShowTitle field, which the getter of the same name reads.
     */
    public void setShowTitle(boolean showTitle) {
        isShowTitle = showTitle;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(boolean expired) {
        isExpired = expired;
    }

    public String getUnitInfoName() {
        return unitInfoName;
    }

    public void setUnitInfoName(String unitInfoName) {
        this.unitInfoName = unitInfoName;
    }

    public String getUnitInfoKodePos() {
        return unitInfoKodePos;
    }

    public void setUnitInfoKodePos(String unitInfoKodePos) {
        this.unitInfoKodePos = unitInfoKodePos;
    }

    public String getUnitInfoCatatan() {
        return unitInfoCatatan;
    }

    public void setUnitInfoCatatan(String unitInfoCatatan) {
        this.unitInfoCatatan = unitInfoCatatan;
    }

    public String getUnitInfoOkupasi() {
        return unitInfoOkupasi;
    }

    public void setUnitInfoOkupasi(String unitInfoOkupasi) {
        this.unitInfoOkupasi = unitInfoOkupasi;
    }

    public String getUnitInfoBatas() {
        return unitInfoBatas;
    }

    public void setUnitInfoBatas(String unitInfoBatas) {
        this.unitInfoBatas = unitInfoBatas;
    }

    public String getUnitInfoJenisKelamin() {
        return unitInfoJenisKelamin;
    }

    public void setUnitInfoJenisKelamin(String unitInfoJenisKelamin) {
        this.unitInfoJenisKelamin = unitInfoJenisKelamin;
    }

    public String getUnitInfoTanggalLahir() {
        return unitInfoTanggalLahir;
    }

    public void setUnitInfoTanggalLahir(String unitInfoTanggalLahir) {
        this.unitInfoTanggalLahir = unitInfoTanggalLahir;
    }

    public String getUnitInfoNoKTPSIM() {
        return unitInfoNoKTPSIM;
    }

    public void setUnitInfoNoKTPSIM(String unitInfoNoKTPSIM) {
        this.unitInfoNoKTPSIM = unitInfoNoKTPSIM;
    }

    public String getUnitInfoJabatan() {
        return unitInfoJabatan;
    }

    public void setUnitInfoJabatan(String unitInfoJabatan) {
        this.unitInfoJabatan = unitInfoJabatan;
    }

    public String getUnitInfoTanggalBerlaku() {
        return unitInfoTanggalBerlaku;
    }

    public void setUnitInfoTanggalBerlaku(String unitInfoTanggalBerlaku) {
        this.unitInfoTanggalBerlaku = unitInfoTanggalBerlaku;
    }

    public String getUnitInfoPartnerBirthDate() {
        return unitInfoPartnerBirthDate;
    }

    public void setUnitInfoPartnerBirthDate(String unitInfoPartnerBirthDate) {
        this.unitInfoPartnerBirthDate = unitInfoPartnerBirthDate;
    }

    public String getUnitInfoPartnerKTPSIM() {
        return unitInfoPartnerKTPSIM;
    }

    public void setUnitInfoPartnerKTPSIM(String unitInfoPartnerKTPSIM) {
        this.unitInfoPartnerKTPSIM = unitInfoPartnerKTPSIM;
    }

    public String getUnitInfoNamaAlatBerat() {
        return unitInfoNamaAlatBerat;
    }

    public void setUnitInfoNamaAlatBerat(String unitInfoNamaAlatBerat) {
        this.unitInfoNamaAlatBerat = unitInfoNamaAlatBerat;
    }

    public String getUnitInfoPartnerName() {
        return unitInfoPartnerName;
    }

    public void setUnitInfoPartnerName(String unitInfoPartnerName) {
        this.unitInfoPartnerName = unitInfoPartnerName;
    }

    public String getUnitInfoLokasiResiko() {
        return unitInfoLokasiResiko;
    }

    public void setUnitInfoLokasiResiko(String unitInfoLokasiResiko) {
        this.unitInfoLokasiResiko = unitInfoLokasiResiko;
    }

    public String getUnitInfoDeskripsiBatasKewajiban() {
        return unitInfoDeskripsiBatasKewajiban;
    }

    public void setUnitInfoDeskripsiBatasKewajiban(String unitInfoDeskripsiBatasKewajiban) {
        this.unitInfoDeskripsiBatasKewajiban = unitInfoDeskripsiBatasKewajiban;
    }

    public String getUnitInfoKeadaanSituasi() {
        return unitInfoKeadaanSituasi;
    }

    public void setUnitInfoKeadaanSituasi(String unitInfoKeadaanSituasi) {
        this.unitInfoKeadaanSituasi = unitInfoKeadaanSituasi;
    }

    public String getUnitInfoKondisiJaminan() {
        return unitInfoKondisiJaminan;
    }

    public void setUnitInfoKondisiJaminan(String unitInfoKondisiJaminan) {
        this.unitInfoKondisiJaminan = unitInfoKondisiJaminan;
    }

    public String getUnitInfoKelasKonstruksi() {
        return unitInfoKelasKonstruksi;
    }

    public void setUnitInfoKelasKonstruksi(String unitInfoKelasKonstruksi) {
        this.unitInfoKelasKonstruksi = unitInfoKelasKonstruksi;
    }

    public String getUnitInfoNamaKapal() {
        return unitInfoNamaKapal;
    }

    public void setUnitInfoNamaKapal(String unitInfoNamaKapal) {
        this.unitInfoNamaKapal = unitInfoNamaKapal;
    }

    public String getUnitInfoTanggalBerlayar() {
        return unitInfoTanggalBerlayar;
    }

    public void setUnitInfoTanggalBerlayar(String unitInfoTanggalBerlayar) {
        this.unitInfoTanggalBerlayar = unitInfoTanggalBerlayar;
    }

    public String getUnitInfoRute() {
        return unitInfoRute;
    }

    public void setUnitInfoRute(String unitInfoRute) {
        this.unitInfoRute = unitInfoRute;
    }

    public String getUnitInfoDeskripsiPertanggungan() {
        return unitInfoDeskripsiPertanggungan;
    }

    public void setUnitInfoDeskripsiPertanggungan(String unitInfoDeskripsiPertanggungan) {
        this.unitInfoDeskripsiPertanggungan = unitInfoDeskripsiPertanggungan;
    }
}
