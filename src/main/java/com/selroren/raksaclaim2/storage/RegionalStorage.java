/*
 * Holds one REGIONAL_STORAGE row: a nullable Long id plus a regional code and a region name as
 * strings, set through the three-argument constructor or the setters.
 */
package com.selroren.raksaclaim2.storage;

/**
 * Entity mapped to table "REGIONAL_STORAGE".
 */
public class RegionalStorage {

    /**
     * Left null by the no-argument constructor; set only through the constructor argument or
     * setId.
     */
    private Long id;
    private String regionalCode;
    private String regionName;

    public RegionalStorage(Long id, String regionalCode, String regionName) {
        this.id = id;
        this.regionalCode = regionalCode;
        this.regionName = regionName;
    }

    public RegionalStorage() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRegionalCode() {
        return regionalCode;
    }

    public void setRegionalCode(String regionalCode) {
        this.regionalCode = regionalCode;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }
}
