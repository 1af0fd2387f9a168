/*
 * Serves both as a greenDAO row and as a parse target. ProvincesStorageDao builds it through the
 * three-argument constructor when it reads rows, while provincesParse fills the code and name from
 * a server object and never touches id.
 */
package com.selroren.raksaclaim2.storage;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Entity mapped to table "PROVINCES_STORAGE": one element of the get_all_provinces data array.
 */
public class ProvincesStorage {

    private Long id;
    private String provinceCode;
    private String provinceName;

    public ProvincesStorage(Long id, String provinceCode, String provinceName) {
        this.id = id;
        this.provinceCode = provinceCode;
        this.provinceName = provinceName;
    }

    public ProvincesStorage() {
    }

    /**
     * A missing key or a JSON null leaves that field null, and the DAO then writes it as SQL NULL.
     * Values are trimmed, so " 31 " is stored as "31".
     */
    public void provincesParse(JsonObject jsonObject) {
        if (jsonObject.get("PROVINCE_CODE") != null && jsonObject.get("PROVINCE_CODE") instanceof JsonPrimitive) {
            setProvinceCode(jsonObject.get("PROVINCE_CODE").getAsString().trim());
        }

        if (jsonObject.get("PROVINCE_NAME") != null && jsonObject.get("PROVINCE_NAME") instanceof JsonPrimitive) {
            setProvinceName(jsonObject.get("PROVINCE_NAME").getAsString().trim());
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }
}
