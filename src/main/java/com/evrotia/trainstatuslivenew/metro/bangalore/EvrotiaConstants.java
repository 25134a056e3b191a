/*
 * SharedPreferences file name and keys; the metro screen stores the last source and destination
 * names under METRO_SRC and METRO_DST in the PREFS_NAME file.
 */
package com.evrotia.trainstatuslivenew.metro.bangalore;

public class EvrotiaConstants {
    public static String EXP_TRAINS_SRC = "exp_trains_src";
    public static String EXP_TRAINS_DST = "exp_trains_dst";
    public static String METRO_SRC = "metro_src";
    public static String METRO_DST = "metro_dst";

    public static String METRO_SRC1 = "metro_src1";
    public static String METRO_DST1 = "metro_dst1";
    public static String METRO_FARE_SRC = "metro_fare_src";
    public static String METRO_FARE_DST = "metro_fare_dst";
    public static String PREFS_NAME = "bangluru_metro";
}
