/*
 * Models one peril lookup row as a Long id plus sixteen string columns whose names match the JSON
 * keys one to one. perilStorageParse copies each key that holds a JSON primitive into the
 * same-named field through its setter, without trimming; the seventeen-argument constructor and
 * the setters are the other ways in. The id is never read from JSON, so it stays null after
 * parsing unless the constructor, setId or setPerilId supplies it. The fields have no access
 * modifier, so classes in the same package can read and write them without the setters.
 */
package com.selroren.raksaclaim2.storage;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class PerilStorage{

    /**
     * Boxed Long, so an id that was never set reads as null rather than 0.
     */
    Long id;

    String GT_CODE;

    String GT_KEY;

    String GT_DESC_1;

    String GT_DESC_2;

    String PERIL_KEY;

    /**
     * Three separate discontinue values are kept, DISCONTINUE, PERIL_DISCONTINUE and
     * UC_DISCONTINUE_FLAG. Each is filled only from its own JSON key, and none is derived from
     * another.
     */
    String DISCONTINUE;

    String GT_DESC_3;

    String GT_DESC_4;

    /**
     * Kept as the raw string from the lookup; nothing here turns it into a boolean.
     */
    String PERIL_SHOW_IN_LOOKUP;

    String PERIL_DISCONTINUE;

    String UW_CLASS;

    String UW_COVERAGE_MAJOR_CODE;

    String UW_COVERAGE_MINOR_CODE;

    String UW_COVERAGE_DESC_1;

    String UW_COVERAGE_DESC_2;

    String UC_DISCONTINUE_FLAG;

    /**
     * lookUpParam must be non-null, since get is called on it without a check. A key is copied
     * only when it is present and is a JsonPrimitive. JSON null, objects and arrays fail that test
     * and leave the field with its earlier value, so calling this on an already filled object
     * merges values rather than resetting them. Numbers and booleans become text, so 3 gives "3".
     */
    public JsonArray perilStorageParse(JsonObject lookUpParam){

        // Each block looks its key up once for the null test, once for instanceof and once to read
        // the value. The key string must match the JSON key exactly, case included, or the field
        // is silently left as it was.
        if(lookUpParam.get("GT_CODE") != null && lookUpParam.get("GT_CODE") instanceof JsonPrimitive){
            setGT_CODE(lookUpParam.get("GT_CODE").getAsString());
        }

        if(lookUpParam.get("GT_KEY") != null && lookUpParam.get("GT_KEY") instanceof JsonPrimitive){
            setGT_KEY(lookUpParam.get("GT_KEY").getAsString());
        }

        if(lookUpParam.get("GT_DESC_1") != null && lookUpParam.get("GT_DESC_1") instanceof JsonPrimitive){
            setGT_DESC_1(lookUpParam.get("GT_DESC_1").getAsString());
        }

        if(lookUpParam.get("GT_DESC_2") != null && lookUpParam.get("GT_DESC_2") instanceof JsonPrimitive){
            setGT_DESC_2(lookUpParam.get("GT_DESC_2").getAsString());
        }

        if(lookUpParam.get("PERIL_KEY") != null && lookUpParam.get("PERIL_KEY") instanceof JsonPrimitive){
            setPERIL_KEY(lookUpParam.get("PERIL_KEY").getAsString());
        }

        if(lookUpParam.get("DISCONTINUE") != null && lookUpParam.get("DISCONTINUE") instanceof JsonPrimitive){
            setDISCONTINUE(lookUpParam.get("DISCONTINUE").getAsString());
        }

        if(lookUpParam.get("GT_DESC_3") != null && lookUpParam.get("GT_DESC_3") instanceof JsonPrimitive){
            setGT_DESC_3(lookUpParam.get("GT_DESC_3").getAsString());
        }

        if(lookUpParam.get("GT_DESC_4") != null && lookUpParam.get("GT_DESC_4") instanceof JsonPrimitive){
            setGT_DESC_4(lookUpParam.get("GT_DESC_4").getAsString());
        }

        if(lookUpParam.get("PERIL_SHOW_IN_LOOKUP") != null && lookUpParam.get("PERIL_SHOW_IN_LOOKUP") instanceof JsonPrimitive){
            setPERIL_SHOW_IN_LOOKUP(lookUpParam.get("PERIL_SHOW_IN_LOOKUP").getAsString());
        }

        if(lookUpParam.get("PERIL_DISCONTINUE") != null && lookUpParam.get("PERIL_DISCONTINUE") instanceof JsonPrimitive){
            setPERIL_DISCONTINUE(lookUpParam.get("PERIL_DISCONTINUE").getAsString());
        }

        if(lookUpParam.get("UW_CLASS") != null && lookUpParam.get("UW_CLASS") instanceof JsonPrimitive){
            setUW_CLASS(lookUpParam.get("UW_CLASS").getAsString());
        }

        // Major and minor coverage codes are stored as separate strings; no combined code is built
        // from them.
        if(lookUpParam.get("UW_COVERAGE_MAJOR_CODE") != null && lookUpParam.get("UW_COVERAGE_MAJOR_CODE") instanceof JsonPrimitive){
            setUW_COVERAGE_MAJOR_CODE(lookUpParam.get("UW_COVERAGE_MAJOR_CODE").getAsString());
        }

        if(lookUpParam.get("UW_COVERAGE_MINOR_CODE") != null && lookUpParam.get("UW_COVERAGE_MINOR_CODE") instanceof JsonPrimitive){
            setUW_COVERAGE_MINOR_CODE(lookUpParam.get("UW_COVERAGE_MINOR_CODE").getAsString());
        }

        if(lookUpParam.get("UW_COVERAGE_DESC_1") != null && lookUpParam.get("UW_COVERAGE_DESC_1") instanceof JsonPrimitive){
            setUW_COVERAGE_DESC_1(lookUpParam.get("UW_COVERAGE_DESC_1").getAsString());
        }

        if(lookUpParam.get("UW_COVERAGE_DESC_2") != null && lookUpParam.get("UW_COVERAGE_DESC_2") instanceof JsonPrimitive){
            setUW_COVERAGE_DESC_2(lookUpParam.get("UW_COVERAGE_DESC_2").getAsString());
        }

        // UC_DISCONTINUE_FLAG is the last key read. A new column needs its own block here as well
        // as a field and setter, and a constructor parameter if it should be set at construction.
        if(lookUpParam.get("UC_DISCONTINUE_FLAG") != null && lookUpParam.get("UC_DISCONTINUE_FLAG") instanceof JsonPrimitive){
            setUC_DISCONTINUE_FLAG(lookUpParam.get("UC_DISCONTINUE_FLAG").getAsString());
        }

        return null;
    }

    /**
     * Leaves every field null, id included, until perilStorageParse or the setters fill them.
     */
    public PerilStorage() {
    }

    /**
     * Every parameter after id is a String, so passing two in the wrong order still compiles and
     * stores each value in the other field. The order follows the field declarations.
     */
    public PerilStorage(Long id, String GT_CODE, String GT_KEY, String GT_DESC_1, String GT_DESC_2, String PERIL_KEY, String DISCONTINUE, String GT_DESC_3, String GT_DESC_4, String PERIL_SHOW_IN_LOOKUP, String PERIL_DISCONTINUE, String UW_CLASS, String UW_COVERAGE_MAJOR_CODE, String UW_COVERAGE_MINOR_CODE, String UW_COVERAGE_DESC_1, String UW_COVERAGE_DESC_2, String UC_DISCONTINUE_FLAG) {
        this.id = id;
        this.GT_CODE = GT_CODE;
        this.GT_KEY = GT_KEY;
        this.GT_DESC_1 = GT_DESC_1;
        this.GT_DESC_2 = GT_DESC_2;
        this.PERIL_KEY = PERIL_KEY;
        this.DISCONTINUE = DISCONTINUE;
        this.GT_DESC_3 = GT_DESC_3;
        this.GT_DESC_4 = GT_DESC_4;
        this.PERIL_SHOW_IN_LOOKUP = PERIL_SHOW_IN_LOOKUP;
        this.PERIL_DISCONTINUE = PERIL_DISCONTINUE;
        this.UW_CLASS = UW_CLASS;
        this.UW_COVERAGE_MAJOR_CODE = UW_COVERAGE_MAJOR_CODE;
        this.UW_COVERAGE_MINOR_CODE = UW_COVERAGE_MINOR_CODE;
        this.UW_COVERAGE_DESC_1 = UW_COVERAGE_DESC_1;
        this.UW_COVERAGE_DESC_2 = UW_COVERAGE_DESC_2;
        this.UC_DISCONTINUE_FLAG = UC_DISCONTINUE_FLAG;
    }

    public String getGT_CODE() {
        return GT_CODE;
    }

    public void setGT_CODE(String GT_CODE) {
        this.GT_CODE = GT_CODE;
    }

    public String getGT_KEY() {
        return GT_KEY;
    }

    public void setGT_KEY(String GT_KEY) {
        this.GT_KEY = GT_KEY;
    }

    public String getGT_DESC_1() {
        return GT_DESC_1;
    }

    public void setGT_DESC_1(String GT_DESC_1) {
        this.GT_DESC_1 = GT_DESC_1;
    }

    public String getGT_DESC_2() {
        return GT_DESC_2;
    }

    public void setGT_DESC_2(String GT_DESC_2) {
        this.GT_DESC_2 = GT_DESC_2;
    }

    public String getPERIL_KEY() {
        return PERIL_KEY;
    }

    public void setPERIL_KEY(String PERIL_KEY) {
        this.PERIL_KEY = PERIL_KEY;
    }

    public String getDISCONTINUE() {
        return DISCONTINUE;
    }

    public void setDISCONTINUE(String DISCONTINUE) {
        this.DISCONTINUE = DISCONTINUE;
    }

    public String getGT_DESC_3() {
        return GT_DESC_3;
    }

    public void setGT_DESC_3(String GT_DESC_3) {
        this.GT_DESC_3 = GT_DESC_3;
    }

    public String getGT_DESC_4() {
        return GT_DESC_4;
    }

    public void setGT_DESC_4(String GT_DESC_4) {
        this.GT_DESC_4 = GT_DESC_4;
    }

    public String getPERIL_SHOW_IN_LOOKUP() {
        return PERIL_SHOW_IN_LOOKUP;
    }

    public void setPERIL_SHOW_IN_LOOKUP(String PERIL_SHOW_IN_LOOKUP) {
        this.PERIL_SHOW_IN_LOOKUP = PERIL_SHOW_IN_LOOKUP;
    }

    public String getPERIL_DISCONTINUE() {
        return PERIL_DISCONTINUE;
    }

    public void setPERIL_DISCONTINUE(String PERIL_DISCONTINUE) {
        this.PERIL_DISCONTINUE = PERIL_DISCONTINUE;
    }

    public String getUW_CLASS() {
        return UW_CLASS;
    }

    public void setUW_CLASS(String UW_CLASS) {
        this.UW_CLASS = UW_CLASS;
    }

    public String getUW_COVERAGE_MAJOR_CODE() {
        return UW_COVERAGE_MAJOR_CODE;
    }

    public void setUW_COVERAGE_MAJOR_CODE(String UW_COVERAGE_MAJOR_CODE) {
        this.UW_COVERAGE_MAJOR_CODE = UW_COVERAGE_MAJOR_CODE;
    }

    public String getUW_COVERAGE_MINOR_CODE() {
        return UW_COVERAGE_MINOR_CODE;
    }

    public void setUW_COVERAGE_MINOR_CODE(String UW_COVERAGE_MINOR_CODE) {
        this.UW_COVERAGE_MINOR_CODE = UW_COVERAGE_MINOR_CODE;
    }

    public String getUW_COVERAGE_DESC_1() {
        return UW_COVERAGE_DESC_1;
    }

    public void setUW_COVERAGE_DESC_1(String UW_COVERAGE_DESC_1) {
        this.UW_COVERAGE_DESC_1 = UW_COVERAGE_DESC_1;
    }

    public String getUW_COVERAGE_DESC_2() {
        return UW_COVERAGE_DESC_2;
    }

    public void setUW_COVERAGE_DESC_2(String UW_COVERAGE_DESC_2) {
        this.UW_COVERAGE_DESC_2 = UW_COVERAGE_DESC_2;
    }

    public String getUC_DISCONTINUE_FLAG() {
        return UC_DISCONTINUE_FLAG;
    }

    public void setUC_DISCONTINUE_FLAG(String UC_DISCONTINUE_FLAG) {
        this.UC_DISCONTINUE_FLAG = UC_DISCONTINUE_FLAG;
    }

    /**
     * getPerilId and setPerilId read and write the same id field as getId and setId, so a value
     * set through either pair is seen through the other.
     */
    public Long getPerilId() {
        return id;
    }

    public void setPerilId(Long perilId) {
        this.id = perilId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
