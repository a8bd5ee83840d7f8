/*
 * Maps a Cosmos source-type string to an integer programme type; any string not listed maps to 1.
 */
package com.talderex.radio.utils.cosmos;

public class ProgrammeTypeUtils {

    public static int srcTypeToProgrammeType (String srcType) {
        // Matching is exact and case-sensitive, e.g. "channel" falls to the default 1. A null
        // srcType throws NullPointerException from the string switch.
        switch (srcType) {
            case  "Channel":
                return 0;
            case "redheart":
                return 10;
            case "shared":
                return 12;
            case  "Release":
                return 17;
            case  "offlineList":
                return 4;
            default:return 1;
        }
    }
}
