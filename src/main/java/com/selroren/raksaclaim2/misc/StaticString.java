/*
 * Shared string keys for saving each report section, such as basic info, pelapor, driver, damage,
 * witness, liability, panel, document and plan damage lists, plus fixed PNG file names for the
 * incident drawing and the signature.
 */
package com.selroren.raksaclaim2.misc;

public class StaticString {
    public static final String SAVE_BASIC_INFO = "saved_basic_info";
    public static final String SAVE_PELAPOR_INFO = "saved_pelapor_info";
    public static final String SAVE_DRIVER_INFO = "saved_driver_info";
    public static final String SAVE_DAMAGE_LIST = "saved_damage_list";
    public static final String SAVE_WITNESS_LIST = "saved_witness_list";
    public static final String SAVE_LIABILITY_LIST = "saved_liability_list";
    public static final String SAVE_PANEL_LIST = "saved_panel_list";
    public static final String SAVE_DOCUMENT_LIST = "saved_document_list";
    public static final String SAVE_PLAN_DAMAGE_LIST = "saved_plan_damage_list";

    public static final String INCIDENT_DRAWING_CACHE = "CHRO.png";
    public static final String REPORTING_SIGNATURE = "SIGN.png";
}
