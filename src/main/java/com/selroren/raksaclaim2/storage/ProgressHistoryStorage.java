/*
 * Holds one item of a claim progress list. It is filled from a Gson JsonObject, either by
 * claimAndMainListParse for claim and list rows or by towingDetailParse for towing details, and
 * read back through getters. The constructor fixes dataType and viewType, which have no setters,
 * along with the loading flag. Each parse step reads one key, uses it only when it is a
 * JsonPrimitive, and trims the string. Depending on the field, an absent key either leaves the
 * field as it was or sets a placeholder, "-" or "". Both parse methods write regNum, so when both
 * run on one object, the later call wins if it finds a registration key.
 */
package com.selroren.raksaclaim2.storage;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Model for display progress history parsed data from json string
 */
public class ProgressHistoryStorage {
        /**
         * Written by claimAndMainListParse from NO_REG_CLAIM or NO_REG_TOWING, and by
         * towingDetailParse from NO_REG_TOWING.
         */
        private String regNum;
        private String claimNumber;
        private String policyNum;
        private String insuredName;
        private String vehType;
        private String vehMake;
        private String vehCategory;
        private String dataType;
        private String status;
        /**
         * latTow and longTow stay 0.0 on a new object until towingDetailParse finds LATITUDE or
         * LONGITUDE.
         */
        private double latTow;
        private double longTow;
        private int viewType;
        private boolean isShowLoading;
        /**
         * -1 when the status data is incomplete, 1 for status code "50", otherwise the
         * STATUS_COUNT value.
         */
        private int statusAmount;
        /**
         * Has the same -1 and 1 cases as statusAmount; otherwise it is the number of
         * STATUS_HISTORY entries.
         */
        private int statusPosition;
        private String statusCode;
        private String orCurrency;
        private String orAmount;
        private String vehRegNum;
        private String towLicenseNum;
        private String towDriverName;
        private String towAsstName;
        private String towDriverUrl;
        private String towAsstUrl;
        private String towDriverPhone;
        private String driverId;

    /**
     * No JSON is read here. Every other field keeps its Java default (null, 0 or 0.0) until a
     * parse method or setter sets it.
     */
    public ProgressHistoryStorage(String dataType, int viewType, boolean isShowLoading) {
        this.dataType = dataType;
        this.viewType = viewType;
        this.isShowLoading = isShowLoading;
    }

    /**
     * Fills claim and list fields from dataJSON. currLang must be non-null, since equalsIgnoreCase
     * is called on it. Keys are read in a fixed order, so a later key overwrites an earlier one
     * that writes the same field.
     */
    public void claimAndMainListParse(JsonObject dataJSON, String currLang) {
        statusPosition = 0;
        // Gson's JsonObject.get returns null for a missing key, and an explicit JSON null is a
        // JsonNull, not a JsonPrimitive. In both cases regNum is left as it was.
        if (dataJSON.get("NO_REG_CLAIM") != null) {
            if (dataJSON.get("NO_REG_CLAIM") instanceof JsonPrimitive) {
                setRegNum(dataJSON.get("NO_REG_CLAIM").getAsString().trim());
            }
        }

        // Runs after NO_REG_CLAIM, so when both keys are primitives the towing number wins.
        if (dataJSON.get("NO_REG_TOWING") != null) {
            if (dataJSON.get("NO_REG_TOWING") instanceof JsonPrimitive) {
                setRegNum(dataJSON.get("NO_REG_TOWING").getAsString().trim());
            }
        }

        // A present but non-primitive NO_CLAIM, such as an object or a JSON null, becomes "-". A
        // missing key leaves claimNumber unchanged.
        if (dataJSON.get("NO_CLAIM") != null) {
            if (dataJSON.get("NO_CLAIM") instanceof JsonPrimitive) {
                setClaimNumber(dataJSON.get("NO_CLAIM").getAsString().trim());
            } else {
                setClaimNumber("-");
            }
        }

        if (dataJSON.get("NO_POLIS") != null) {
            if (dataJSON.get("NO_POLIS") instanceof JsonPrimitive) {
                setPolicyNum(dataJSON.get("NO_POLIS").getAsString().trim());
            }
        }

        // Unlike claimNumber, vehRegNum becomes "-" both when NO_POLISI is missing and when it is
        // not a primitive, so after this call it is never null.
        if (dataJSON.get("NO_POLISI") != null) {
            if (dataJSON.get("NO_POLISI") instanceof JsonPrimitive) {
                setVehRegNum(dataJSON.get("NO_POLISI").getAsString().trim());
            } else {
                setVehRegNum("-");
            }
        } else {
            setVehRegNum("-");
        }

        if (dataJSON.get("NAMA_TERTANGGUNG") != null) {
            if (dataJSON.get("NAMA_TERTANGGUNG") instanceof JsonPrimitive) {
                setInsuredName(dataJSON.get("NAMA_TERTANGGUNG").getAsString().trim());
            }
        }

        if (dataJSON.get("VEHICLE_TYPE") != null) {
            if (dataJSON.get("VEHICLE_TYPE") instanceof JsonPrimitive) {
                setVehType(dataJSON.get("VEHICLE_TYPE").getAsString().trim());
            }
        }

        if (dataJSON.get("VEHICLE_MAKE") != null) {
            if (dataJSON.get("VEHICLE_MAKE") instanceof JsonPrimitive) {
                setVehMake(dataJSON.get("VEHICLE_MAKE").getAsString().trim());
            }
        }

        if (dataJSON.get("ORIG_CURRENCY") != null) {
            if (dataJSON.get("ORIG_CURRENCY") instanceof JsonPrimitive) {
                setOrCurrency(dataJSON.get("ORIG_CURRENCY").getAsString().trim());
            }
        }
        // The amount is kept as a trimmed string, not converted to a number.
        if (dataJSON.get("ORIG_CY_AMOUNT") != null) {
            if (dataJSON.get("ORIG_CY_AMOUNT") instanceof JsonPrimitive) {
                setOrAmount(dataJSON.get("ORIG_CY_AMOUNT").getAsString().trim());
            }
        }

        // Sets statusAmount and statusPosition together. Code "50" (case-insensitive) gives 1 and
        // 1 without looking at the history. Any other code needs a non-empty STATUS_HISTORY array
        // and a primitive STATUS_COUNT; the amount is then the count and the position is the array
        // size. For example, code "30", three history items and STATUS_COUNT 5 give 5 and 3. Every
        // other path, including a missing or non-primitive STATUS_CODE, sets both to -1.
        if (dataJSON.get("STATUS_CODE") != null) {
            if (dataJSON.get("STATUS_CODE") instanceof JsonPrimitive) {
                setStatusCode(dataJSON.get("STATUS_CODE").getAsString().trim());

                if (!statusCode.equalsIgnoreCase("50")) {
                    if (dataJSON.get("STATUS_HISTORY") != null) {
                        if (dataJSON.get("STATUS_HISTORY") instanceof JsonArray) {
                            JsonArray statusHistoryData = dataJSON.get("STATUS_HISTORY").getAsJsonArray();

                            if (statusHistoryData.size() > 0) {

                                if (dataJSON.get("STATUS_COUNT") != null) {
                                    if (dataJSON.get("STATUS_COUNT") instanceof JsonPrimitive) {
                                        // getAsInt throws NumberFormatException when STATUS_COUNT
                                        // is a non-numeric string, ending the parse before the
                                        // status text is set.
                                        setStatusAmount(dataJSON.get("STATUS_COUNT").getAsInt());
                                        setStatusPosition(statusHistoryData.size());
                                    } else {
                                        setStatusAmount(-1);
                                        setStatusPosition(-1);
                                    }
                                } else {
                                    setStatusAmount(-1);
                                    setStatusPosition(-1);
                                }
                            } else {
                                setStatusAmount(-1);
                                setStatusPosition(-1);
                            }
                        } else {
                            setStatusAmount(-1);
                            setStatusPosition(-1);
                        }

                    } else {
                        setStatusAmount(-1);
                        setStatusPosition(-1);
                    }
                } else {
                    setStatusAmount(1);
                    setStatusPosition(1);
                }
            } else {
                setStatusAmount(-1);
                setStatusPosition(-1);
            }

        } else {
            setStatusAmount(-1);
            setStatusPosition(-1);
        }

        // "id" in any case selects STATUS_DESC_ID, and every other language selects
        // STATUS_DESC_EN. If the chosen key is missing or non-primitive, status becomes "".
        if (currLang.equalsIgnoreCase("id")) {
            if (dataJSON.get("STATUS_DESC_ID") != null) {
                if (dataJSON.get("STATUS_DESC_ID") instanceof JsonPrimitive) {
                    setStatus(dataJSON.get("STATUS_DESC_ID").getAsString().trim());
                } else {
                    setStatus("");
                }
            } else {
                setStatus("");
            }

        } else {
            if (dataJSON.get("STATUS_DESC_EN") != null) {
                if (dataJSON.get("STATUS_DESC_EN") instanceof JsonPrimitive) {
                    setStatus(dataJSON.get("STATUS_DESC_EN").getAsString().trim());
                } else {
                    setStatus("");
                }
            } else {
                setStatus("");
            }

        }

        // Runs last, so a primitive STATUS_DESCRIPTION replaces the language-specific text chosen
        // above.
        if (dataJSON.get("STATUS_DESCRIPTION") != null) {
            if (dataJSON.get("STATUS_DESCRIPTION") instanceof JsonPrimitive) {
                setStatus(dataJSON.get("STATUS_DESCRIPTION").getAsString().trim());
            }
        }

    }

    /**
     * Fills towing fields from dataJSON. Every field except regNum and the coordinates falls back
     * to "" when its key is missing or non-primitive, so after this call those getters return
     * non-null strings.
     */
    public void towingDetailParse(JsonObject dataJSON) {
        if (dataJSON.get("NO_REG_TOWING") != null) {
            if (dataJSON.get("NO_REG_TOWING") instanceof JsonPrimitive) {
                setRegNum(dataJSON.get("NO_REG_TOWING").getAsString().trim());
            }
        }

        if (dataJSON.get("LONGITUDE") != null) {
            if (dataJSON.get("LONGITUDE") instanceof JsonPrimitive) {
                // The value is read as a string and parsed by Double.valueOf, so both JSON numbers
                // and numeric strings work; for example, " 106.8 " gives 106.8. A non-numeric
                // string throws NumberFormatException, and the fields after it are not set.
                setLongTow(Double.valueOf(dataJSON.get("LONGITUDE").getAsString().trim()));
            }
        }

        // Parsed the same way as longitude; a missing LATITUDE leaves latTow at its earlier value.
        if (dataJSON.get("LATITUDE") != null) {
            if (dataJSON.get("LATITUDE") instanceof JsonPrimitive) {
                setLatTow(Double.valueOf(dataJSON.get("LATITUDE").getAsString().trim()));
            }
        }

        if (dataJSON.get("NO_POLISI_DRIVER") != null) {
            if (dataJSON.get("NO_POLISI_DRIVER") instanceof JsonPrimitive) {
                setTowLicenseNum(dataJSON.get("NO_POLISI_DRIVER").getAsString().trim());
            } else {
                setTowLicenseNum("");
            }
        } else {
            setTowLicenseNum("");
        }

        if (dataJSON.get("DRIVER_NAME") != null) {
            if (dataJSON.get("DRIVER_NAME") instanceof JsonPrimitive) {
                setTowDriverName(dataJSON.get("DRIVER_NAME").getAsString().trim());
            } else {
                setTowDriverName("");
            }
        } else {
            setTowDriverName("");
        }

        if (dataJSON.get("ASSITANCE_DRIVER_NAME") != null) {
            if (dataJSON.get("ASSITANCE_DRIVER_NAME") instanceof JsonPrimitive) {
                setTowAsstName(dataJSON.get("ASSITANCE_DRIVER_NAME").getAsString().trim());
            } else {
                setTowAsstName("");
            }
        } else {
            setTowAsstName("");
        }

        if (dataJSON.get("URL_DRIVER") != null) {
            if (dataJSON.get("URL_DRIVER") instanceof JsonPrimitive) {
                setTowDriverUrl(dataJSON.get("URL_DRIVER").getAsString().trim());
            } else {
                setTowDriverUrl("");
            }
        } else {
            setTowDriverUrl("");
        }

        if (dataJSON.get("URL_ASSISTANCE_DRIVER") != null) {
            if (dataJSON.get("URL_ASSISTANCE_DRIVER") instanceof JsonPrimitive) {
                setTowAsstUrl(dataJSON.get("URL_ASSISTANCE_DRIVER").getAsString().trim());
            } else {
                setTowAsstUrl("");
            }
        } else {
            setTowAsstUrl("");
        }

        if (dataJSON.get("NO_TELP_DRIVER") != null) {
            if (dataJSON.get("NO_TELP_DRIVER") instanceof JsonPrimitive) {
                String numTelp = dataJSON.get("NO_TELP_DRIVER").getAsString().trim();

                // keep only the first number when several are listed
                if (numTelp.contains(",")) {
                    // The text before the first comma is kept and trimmed, so "0811, 0812" gives
                    // "0811"; a value starting with a comma gives "".
                    setTowDriverPhone(numTelp.split(",")[0].trim());
                } else {
                    setTowDriverPhone(numTelp);
                }
            } else {
                setTowDriverPhone("");
            }
        } else {
            setTowDriverPhone("");
        }

        if (dataJSON.get("DRIVER_ID") != null) {
            if (dataJSON.get("DRIVER_ID") instanceof JsonPrimitive) {
                // getAsString turns a numeric JSON value into its text, so driverId is a string
                // either way.
                setDriverId(dataJSON.get("DRIVER_ID").getAsString().trim());
            } else {
                setDriverId("");
            }
        } else {
            setDriverId("");
        }


    }

    public String getRegNum() {
            return regNum;
        }

        public void setRegNum(String regNum) {
            this.regNum = regNum;
        }

        public String getPolicyNum() {
            return policyNum;
        }

        public void setPolicyNum(String policyNum) {
            this.policyNum = policyNum;
        }

        public String getInsuredName() {
            return insuredName;
        }

        public void setInsuredName(String insuredName) {
            this.insuredName = insuredName;
        }

        public String getVehType() {
            return vehType;
        }

        public void setVehType(String vehType) {
            this.vehType = vehType;
        }

        public String getVehMake() {
            return vehMake;
        }

        public void setVehMake(String vehMake) {
            this.vehMake = vehMake;
        }

        public String getVehCategory() {
            return vehCategory;
        }

        public void setVehCategory(String vehCategory) {
            this.vehCategory = vehCategory;
        }

        /**
         * dataType has no setter, so it keeps the value passed to the constructor.
         */
        public String getDataType() {
            return dataType;
        }

        public int getViewType() {
            return viewType;
        }

        /**
         * The loading flag is the only constructor value that can change later, through
         * setShowLoading.
         */
        public boolean isShowLoading() {
            return isShowLoading;
        }

        public void setShowLoading(boolean showLoading) {
            isShowLoading = showLoading;
        }

        /**
         * "-" when NO_CLAIM was present but not a primitive; null if no parse or setter ever set
         * it.
         */
        public String getClaimNumber() {
            return claimNumber;
        }

        public void setClaimNumber(String claimNumber) {
            this.claimNumber = claimNumber;
        }

        public double getLatTow() {
            return latTow;
        }

        public void setLatTow(double latTow) {
            this.latTow = latTow;
        }

        public double getLongTow() {
            return longTow;
        }

        public void setLongTow(double longTow) {
            this.longTow = longTow;
        }

        /**
         * Holds the description claimAndMainListParse chose last; "" when no language-specific
         * description was usable and STATUS_DESCRIPTION was absent.
         */
        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusAmount() {
        return statusAmount;
    }

    public void setStatusAmount(int statusAmount) {
        this.statusAmount = statusAmount;
    }

    /**
     * A result of -1 means no position was taken from the status history.
     */
    public int getStatusPosition() {
        return statusPosition;
    }

    public void setStatusPosition(int statusPosition) {
        this.statusPosition = statusPosition;
    }

    public String getOrCurrency() {
        return orCurrency;
    }

    public void setOrCurrency(String orCurrency) {
        this.orCurrency = orCurrency;
    }

    public String getOrAmount() {
        return orAmount;
    }

    public void setOrAmount(String orAmount) {
        this.orAmount = orAmount;
    }

    /**
     * "-" after claimAndMainListParse when NO_POLISI was missing or not a primitive.
     */
    public String getVehRegNum() {
        return vehRegNum;
    }

    public void setVehRegNum(String vehRegNum) {
        this.vehRegNum = vehRegNum;
    }

    public String getTowLicenseNum() {
        return towLicenseNum;
    }

    public void setTowLicenseNum(String towLicenseNum) {
        this.towLicenseNum = towLicenseNum;
    }

    public String getTowDriverName() {
        return towDriverName;
    }

    public void setTowDriverName(String towDriverName) {
        this.towDriverName = towDriverName;
    }

    public String getTowAsstName() {
        return towAsstName;
    }

    public void setTowAsstName(String towAsstName) {
        this.towAsstName = towAsstName;
    }

    public String getTowDriverUrl() {
        return towDriverUrl;
    }

    public void setTowDriverUrl(String towDriverUrl) {
        this.towDriverUrl = towDriverUrl;
    }

    public String getTowAsstUrl() {
        return towAsstUrl;
    }

    public void setTowAsstUrl(String towAsstUrl) {
        this.towAsstUrl = towAsstUrl;
    }

    /**
     * Holds only the first number when the source listed several separated by commas.
     */
    public String getTowDriverPhone() {
        return towDriverPhone;
    }

    public void setTowDriverPhone(String towDriverPhone) {
        this.towDriverPhone = towDriverPhone;
    }

    /**
     * "" after towingDetailParse when DRIVER_ID was missing or not a primitive.
     */
    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }


}
