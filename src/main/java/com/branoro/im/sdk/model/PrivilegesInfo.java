/*
 * Holds the privilege data in two shapes: list fields for roles and contact access, and a nested
 * bean of string switches with one getter per field and no setters. Values arrive only by parsing
 * JSON into the fields by name, so each field name is the wire key exactly as it stands.
 */
package com.branoro.im.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The "privileges" part of the IM login result: the user's roles and contact access, and the
 * per-app access switches (AppAccessBean, also stored by MAM as JSON and parsed on demand).
 */
public class PrivilegesInfo {

    /**
     * Starts as an empty list, so a key missing from the parsed JSON still reads as empty rather
     * than null; an explicit null in the JSON would replace it.
     */
    private List<String> roles = new ArrayList<>();

    private List<String> contact_access = new ArrayList<>();

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it changes this object.
     */
    public List<String> getRoles() {
        return roles;
    }

    public List<String> getContact_access() {
        return contact_access;
    }

    /**
     * Access switches; each value is a string, "1" meaning on, or a number for the limits.
     * A missing key reads as null (callers then use their default).
     */
    public static class AppAccessBean {
        /**
         * These names must match the JSON keys exactly, case included. Renaming one makes that
         * switch read as null, and callers then use their default.
         */
        private String TEAM_ZONE_ACCESS;
        private String WALLET_ACCESS;
        private String EMPLOYEE_ZONE_ACCESS;
        private String IMAGE_ACCESS;
        private String IMAGE_SAVE_ACCESS;
        private String FILE_ACCESS;
        /**
         * Held as a String even though it is a limit, so a value that is not a number still
         * parses. Callers must convert it and handle a bad value themselves.
         */
        private String FILE_LIMIT;
        private String GROUP_WITH_DEPART_ACCESS;
        private String MX_PHONE_VD_DDN;
        private String MX_PHONE_VIDEO;
        private String GROUP_LIMIT;
        private String GROUP_ACCESS;
        private String GROUP_ASSIST;
        private String VIDEO_ACCESS;
        private String RED_PACKAGE_ACCESS;
        private String EMAIL_ACCESS;
        private String MY_PC;
        private String ORG_BG_WATER_MARK;
        private String IM_BG_WATER_MARK;
        private String IMAGE_WATER_MARK;
        private String DOC_WATER_MARK;
        private String SEND_LOCATION_IN_MAP;
        private String GPS_C;
        private String C_NEWS;
        private String C_PAPER;
        private String GROUP_CROSS_KEYLIST;

        /**
         * Only getters exist, so a bean is filled solely by parsing.
         */
        public String getTEAM_ZONE_ACCESS() { return TEAM_ZONE_ACCESS; }
        public String getWALLET_ACCESS() { return WALLET_ACCESS; }
        public String getEMPLOYEE_ZONE_ACCESS() { return EMPLOYEE_ZONE_ACCESS; }
        public String getIMAGE_ACCESS() { return IMAGE_ACCESS; }
        public String getIMAGE_SAVE_ACCESS() { return IMAGE_SAVE_ACCESS; }
        public String getFILE_ACCESS() { return FILE_ACCESS; }
        public String getFILE_LIMIT() { return FILE_LIMIT; }
        public String getGROUP_WITH_DEPART_ACCESS() { return GROUP_WITH_DEPART_ACCESS; }
        public String getMX_PHONE_VD_DDN() { return MX_PHONE_VD_DDN; }
        public String getMX_PHONE_VIDEO() { return MX_PHONE_VIDEO; }
        public String getGROUP_LIMIT() { return GROUP_LIMIT; }
        public String getGROUP_ACCESS() { return GROUP_ACCESS; }
        public String getGROUP_ASSIST() { return GROUP_ASSIST; }
        public String getVIDEO_ACCESS() { return VIDEO_ACCESS; }
        public String getRED_PACKAGE_ACCESS() { return RED_PACKAGE_ACCESS; }
        public String getEMAIL_ACCESS() { return EMAIL_ACCESS; }
        public String getMY_PC() { return MY_PC; }
        public String getORG_BG_WATER_MARK() { return ORG_BG_WATER_MARK; }
        public String getIM_BG_WATER_MARK() { return IM_BG_WATER_MARK; }
        public String getIMAGE_WATER_MARK() { return IMAGE_WATER_MARK; }
        public String getDOC_WATER_MARK() { return DOC_WATER_MARK; }
        public String getSEND_LOCATION_IN_MAP() { return SEND_LOCATION_IN_MAP; }
        public String getGPS_C() { return GPS_C; }
        public String getC_NEWS() { return C_NEWS; }
        public String getC_PAPER() { return C_PAPER; }
        public String getGROUP_CROSS_KEYLIST() { return GROUP_CROSS_KEYLIST; }
    }
}
