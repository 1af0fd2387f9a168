/*
 * Fixed key strings: eleven class keys numbered ECCLS001 to ECCLS011 in declaration order,
 * followed by keys for showing or hiding features.
 */
package com.selroren.raksaclaim2.misc;

public class GTKeyClassName {
   public static final String GT_KEY_AUTO = "ECCLS001";
   public static final String GT_KEY_BIKE = "ECCLS002";
   public static final String GT_KEY_HVC = "ECCLS003";
   public static final String GT_KEY_FIRE = "ECCLS004";
   public static final String GT_KEY_CARGO = "ECCLS005";
   public static final String GT_KEY_PA = "ECCLS006";
   public static final String GT_KEY_MI = "ECCLS007";
   public static final String GT_KEY_CPL = "ECCLS008";
   public static final String GT_KEY_MB = "ECCLS009";
   public static final String GT_KEY_B = "ECCLS010";
   public static final String GT_KEY_EAR = "ECCLS011";

   /**
    * These four follow a different pattern from the numbered keys and name show or hide switches
    * for the workshop and for workshop, spare part and claim ratings.
    */
   public static final String GT_KEY_SHOW_HIDE_WORKSHOP = "SHOWWRK";
   public static final String GT_KEY_SHOW_HIDE_WORKSHOP_RATING = "SHORATEWRK";
   public static final String GT_KEY_SHOW_HIDE_SPAREPART_RATING = "SHORATEPRT";
   public static final String GT_KEY_SHOW_HIDE_CLAIM_RATING = "SHORATECLM";
}
