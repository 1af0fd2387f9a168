/*
 * Fixed code strings grouped by topic: setup, class, tpl, cause, damage, relation, document type,
 * simulation type, callme questions and times, vehicle condition and combination; all except
 * GTCODE_TPL_SIMULATION start with EC.
 */
package com.selroren.raksaclaim2.misc;

public class GTCodeName {

    public static final String GTCODE_SETUP = "ECSETUP";

    public static final String GTCODE_CLASS = "ECCLASS";
    public static final String GTCODE_TPL = "ECTPL";
    public static final String GTCODE_TPL_SIMULATION = "LPRSCLTP";

    public static final String GTCODE_CAUSE = "ECCAUSE";
    public static final String GTCODE_DMG = "ECPDMG";

    public static final String GTCODE_RELATION_INSURED = "ECRLTION";

    public static final String GTCODE_DOC_TYPE = "ECINFTYP";

    public static final String GTCODE_SIM_TYPE = "ECSIM";

    public static final String GTCODE_CALLME_QUESTIONS = "ECCMRQTY";
    public static final String GTCODE_CALLME_TIME = "ECCMRQTM";

    public static final String GTCODE_V_CONDITION = "ECVEHCON";

    public static final String GTCODE_COMBINATION = "ECQYLUP";
}
