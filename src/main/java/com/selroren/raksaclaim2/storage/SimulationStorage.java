/*
 * Carries one vehicle insurance premium simulation: the inputs entered for it (insurance type,
 * plate code, vehicle year, usage and cost, chosen TPL value and the optional-cover flags) and the
 * cost breakdown returned for it. resultParse copies the result fields from a JSON object, while
 * the input fields and the id are set only through their setters. The class is Parcelable, so a
 * whole simulation can be passed between Android components; the Parcel constructor rebuilds it by
 * reading the fields in exactly the order writeToParcel wrote them.
 */
package com.selroren.raksaclaim2.storage;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class SimulationStorage implements Parcelable {
    /**
     * Not filled by resultParse; it is parceled last.
     */
    private String id;
    private String insuranceType;
    private String plateNumCode; // kode plat
    private String tpl; // TPL
    private String premAfterExpansion; // premi pertanggungan
    private String premium; // biaya premi
    private String totalCost; // total biaya
    private String discount; // jumlah diskon
    private String discountPercentage; // persentase diskon
    private String flood; // jumlah biaya banjir
    private String earthquake; // jumlah biaya gempa
    private String strike; // jumlah biaya strike
    private String loadingCost; // biaya loading
    private String administration; // biaya administrasi
    private String vehicleYear;
    private String vehicleUsage;
    private String vehicleCost;
    /**
     * Holds the TPL value entered, kept apart from tpl, which resultParse fills with the returned
     * TPL cost.
     */
    private String tplChoosen; // nilai tpl yg di input
    /**
     * Stored alongside insuranceType; nothing in this class relates the two.
     */
    private String insuranceTypeNum;
    /**
     * The four check flags are kept as strings here and as ints in isEarthquake, isFlood, isTpl
     * and isStrike below; no code in this class converts one form into the other, so each form
     * holds only what its own setter was given.
     */
    private String isEarthquakeChecked;
    private String isFloodChecked;
    private String isStrikeChecked;
    private String isTplChecked;
    /**
     * Set independently of vehicleCost; nothing here formats or derives one from the other.
     */
    private String vehicleCostToBeDisplayed;
    private int isEarthquake;
    private int isFlood;
    private int isTpl;
    private int isStrike;


    /**
     * Leaves every String null and every int flag 0 until setters or resultParse run.
     */
    public SimulationStorage(){

    }

    /**
     * Each known key is copied only when present and primitive, trimmed and kept as text, so
     * amounts keep whatever formatting the server sent. Absent keys leave their field unchanged,
     * so a second call with a partial object updates only those fields. For example {"premi":"
     * 1500000 ","jumlah_diskon":null} sets totalCost to "1500000" and leaves discount as it was.
     */
    public void resultParse (JsonObject obj) {
        if(obj.get("biaya_premi") != null && obj.get("biaya_premi") instanceof JsonPrimitive)
            setPremium(obj.get("biaya_premi").getAsString().trim());

        if(obj.get("premi_pertanggungan") != null && obj.get("premi_pertanggungan") instanceof JsonPrimitive)
            setPremAfterExpansion(obj.get("premi_pertanggungan").getAsString().trim());

        // The key premi fills totalCost, while biaya_premi fills premium and premi_pertanggungan
        // fills premAfterExpansion.
        if(obj.get("premi") != null && obj.get("premi") instanceof JsonPrimitive)
            setTotalCost(obj.get("premi").getAsString().trim());

        if(obj.get("biaya_gempa") != null && obj.get("biaya_gempa") instanceof JsonPrimitive)
            setEarthquake(obj.get("biaya_gempa").getAsString().trim());

        if(obj.get("biaya_banjir") != null && obj.get("biaya_banjir") instanceof JsonPrimitive)
            setFlood(obj.get("biaya_banjir").getAsString().trim());

        // biaya_tpl goes into tpl, not tplChoosen.
        if(obj.get("biaya_tpl") != null && obj.get("biaya_tpl") instanceof JsonPrimitive)
            setTpl(obj.get("biaya_tpl").getAsString().trim());

        if(obj.get("biaya_strike") != null && obj.get("biaya_strike") instanceof JsonPrimitive)
            setStrike(obj.get("biaya_strike").getAsString().trim());

        if(obj.get("jumlah_diskon") != null && obj.get("jumlah_diskon") instanceof JsonPrimitive)
            setDiscount(obj.get("jumlah_diskon").getAsString().trim());

        if(obj.get("biaya_administrasi") != null && obj.get("biaya_administrasi") instanceof JsonPrimitive)
            setAdministration(obj.get("biaya_administrasi").getAsString().trim());

        if(obj.get("persentase_diskon") != null && obj.get("persentase_diskon") instanceof JsonPrimitive)
            setDiscountPercentage(obj.get("persentase_diskon").getAsString().trim());

        if(obj.get("biaya_loading") != null && obj.get("biaya_loading") instanceof JsonPrimitive)
            setLoadingCost(obj.get("biaya_loading").getAsString().trim());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInsuranceType() {
        return insuranceType;
    }

    public void setInsuranceType(String insuranceType) {
        this.insuranceType = insuranceType;
    }

    public String getPlateNumCode() {
        return plateNumCode;
    }

    public void setPlateNumCode(String plateNumCode) {
        this.plateNumCode = plateNumCode;
    }

    public String getTpl() {
        return tpl;
    }

    public void setTpl(String tpl) {
        this.tpl = tpl;
    }

    public String getPremAfterExpansion() {
        return premAfterExpansion;
    }

    public void setPremAfterExpansion(String premAfterExpansion) {
        this.premAfterExpansion = premAfterExpansion;
    }

    public String getPremium() {
        return premium;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }

    public String getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(String totalCost) {
        this.totalCost = totalCost;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(String discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public String getFlood() {
        return flood;
    }

    public void setFlood(String flood) {
        this.flood = flood;
    }

    public String getEarthquake() {
        return earthquake;
    }

    public void setEarthquake(String earthquake) {
        this.earthquake = earthquake;
    }

    public String getStrike() {
        return strike;
    }

    public void setStrike(String strike) {
        this.strike = strike;
    }

    public String getLoadingCost() {
        return loadingCost;
    }

    public void setLoadingCost(String loadingCost) {
        this.loadingCost = loadingCost;
    }

    public String getAdministration() {
        return administration;
    }

    public void setAdministration(String administration) {
        this.administration = administration;
    }

    public String getVehicleYear() {
        return vehicleYear;
    }

    public void setVehicleYear(String vehicleYear) {
        this.vehicleYear = vehicleYear;
    }

    public String getVehicleUsage() {
        return vehicleUsage;
    }

    public void setVehicleUsage(String vehicleUsage) {
        this.vehicleUsage = vehicleUsage;
    }

    public String getVehicleCost() {
        return vehicleCost;
    }

    public void setVehicleCost(String vehicleCost) {
        this.vehicleCost = vehicleCost;
    }

    public String getTplChoosen() {
        return tplChoosen;
    }

    public void setTplChoosen(String tplChoosen) {
        this.tplChoosen = tplChoosen;
    }

    /**
     * The int flags are never touched by resultParse and default to 0.
     */
    public int getIsEarthquake() {
        return isEarthquake;
    }

    public void setIsEarthquake(int isEarthquake) {
        this.isEarthquake = isEarthquake;
    }

    public int getIsFlood() {
        return isFlood;
    }

    public void setIsFlood(int isFlood) {
        this.isFlood = isFlood;

    }

    public int getIsTpl() {
        return isTpl;
    }

    public void setIsTpl(int isTpl) {
        this.isTpl = isTpl;
    }

    public int getIsStrike() {
        return isStrike;
    }

    public void setIsStrike(int isStrike) {
        this.isStrike = isStrike;
    }

    public String getInsuranceTypeNum() {
        return insuranceTypeNum;
    }

    public void setInsuranceTypeNum(String insuranceTypeNum) {
        this.insuranceTypeNum = insuranceTypeNum;
    }

    public String getIsTplChecked() {
        return isTplChecked;
    }

    public void setIsTplChecked(String isTplChecked) {
        this.isTplChecked = isTplChecked;
    }

    public String getIsEarthquakeChecked() {
        return isEarthquakeChecked;
    }

    public void setIsEarthquakeChecked(String isEarthquakeChecked) {
        this.isEarthquakeChecked = isEarthquakeChecked;
    }

    public String getIsFloodChecked() {
        return isFloodChecked;
    }

    public void setIsFloodChecked(String isFloodChecked) {
        this.isFloodChecked = isFloodChecked;
    }

    public String getIsStrikeChecked() {
        return isStrikeChecked;
    }

    public void setIsStrikeChecked(String isStrikeChecked) {
        this.isStrikeChecked = isStrikeChecked;
    }

    public String getVehicleCostToBeDisplayed() {
        return vehicleCostToBeDisplayed;
    }

    public void setVehicleCostToBeDisplayed(String vehicleCostToBeDisplayed) {
        this.vehicleCostToBeDisplayed = vehicleCostToBeDisplayed;
    }

    /**
     * Reads fields in the exact sequence of writeToParcel: seventeen strings, then the ints
     * isStrike, isEarthquake, isFlood and isTpl, then seven strings ending with id. The Parcel
     * holds no field names, so adding, removing or reordering a field on one side without the
     * other shifts every later value into the wrong field.
     */
    protected SimulationStorage(Parcel in) {
        // readString returns null where a null was written, so unset fields stay null after the
        // round trip.
        insuranceType = in.readString();
        plateNumCode = in.readString();
        tpl = in.readString();
        premAfterExpansion = in.readString();
        premium = in.readString();
        totalCost = in.readString();
        discount = in.readString();
        discountPercentage = in.readString();
        flood = in.readString();
        earthquake = in.readString();
        strike = in.readString();
        loadingCost = in.readString();
        administration = in.readString();
        vehicleYear = in.readString();
        vehicleUsage = in.readString();
        vehicleCost = in.readString();
        tplChoosen = in.readString();
        isStrike = in.readInt();
        isEarthquake = in.readInt();
        isFlood = in.readInt();
        isTpl = in.readInt();
        insuranceTypeNum = in.readString();
        isEarthquakeChecked = in.readString();
        isFloodChecked = in.readString();
        isStrikeChecked = in.readString();
        isTplChecked = in.readString();
        vehicleCostToBeDisplayed = in.readString();
        id = in.readString();
    }

    /**
     * flags is not used; every field is written unconditionally, in the order the Parcel
     * constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(insuranceType);
        dest.writeString(plateNumCode);
        dest.writeString(tpl);
        dest.writeString(premAfterExpansion);
        dest.writeString(premium);
        dest.writeString(totalCost);
        dest.writeString(discount);
        dest.writeString(discountPercentage);
        dest.writeString(flood);
        dest.writeString(earthquake);
        dest.writeString(strike);
        dest.writeString(loadingCost);
        dest.writeString(administration);
        dest.writeString(vehicleYear);
        dest.writeString(vehicleUsage);
        dest.writeString(vehicleCost);
        dest.writeString(tplChoosen);
        // The int flags sit between the strings in this order, which differs from their
        // declaration order; the Parcel order is what has to stay in step.
        dest.writeInt(isStrike);
        dest.writeInt(isEarthquake);
        dest.writeInt(isFlood);
        dest.writeInt(isTpl);
        dest.writeString(insuranceTypeNum);
        dest.writeString(isEarthquakeChecked);
        dest.writeString(isFloodChecked);
        dest.writeString(isStrikeChecked);
        dest.writeString(isTplChecked);
        dest.writeString(vehicleCostToBeDisplayed);
        dest.writeString(id);
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR when unparceling, so it has to stay public
     * static final with that name.
     */
    public static final Creator<SimulationStorage> CREATOR = new Creator<SimulationStorage>() {
        @Override
        public SimulationStorage createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor, the only path that fills fields from
            // a Parcel.
            return new SimulationStorage(in);
        }

        @Override
        public SimulationStorage[] newArray(int size) {
            // Returns an array of nulls of the requested size, for the framework to fill.
            return new SimulationStorage[size];
        }
    };
}
