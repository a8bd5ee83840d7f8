/*
 * Reads typed values from the current row of an Android Cursor by column name, and converts int
 * flags to booleans and strings to numbers. A null cursor yields the matching INVALID default,
 * false or null instead of throwing. The parse helpers turn malformed input into 0.
 */
package com.talderex.radio.util;

import android.database.Cursor;

public class DBUtils {

    /**
     * Every INVALID value is 0, so a null cursor cannot be told apart from a stored zero.
     */
    public final static int INVALID_INT = 0;
    public final static double INVALID_DOUBLE = 0;
    public final static long INVALID_LONG = 0;
    public final static float INVALID_FLOAT = 0;

    public final static String getString(Cursor cursor, String column) {
        String result = null;
        if (cursor != null) {
            final int columnIndex = cursor.getColumnIndex(column);
            result = cursor.getString(columnIndex);
        }
        return result;
    }

    /**
     * Reads the column as an int, and any nonzero value, such as -1, counts as true.
     */
    public final static boolean getBoolean(Cursor cursor, String column) {
        boolean result = false;
        if (cursor != null) {
            final int columnIndex = cursor.getColumnIndex(column);
            result = intToBoolean(cursor.getInt(columnIndex));
        }
        return result;
    }

    public final static int getInt(Cursor cursor, String column) {
        int result = INVALID_INT;
        if (cursor != null) {
            final int columnIndex = cursor.getColumnIndex(column);
            result = cursor.getInt(columnIndex);
        }

        return result;
    }

    public final static long getLong(Cursor cursor , String column){
    	long result = INVALID_LONG;
    	if(cursor != null){
    		final int columnIndex = cursor.getColumnIndex(column);
    		result = cursor.getLong(columnIndex);
    	}

    	return result;
    }

    public final static float getFloat(Cursor cursor, String column) {
        float result = INVALID_FLOAT;
        if (cursor != null) {
            final int columnIndex = cursor.getColumnIndex(column);
            result = cursor.getFloat(columnIndex);
        }
        return result;
    }

    public final static double getDouble(Cursor cursor, String column) {
        double result = INVALID_DOUBLE;
        if (cursor != null) {
            final int columnIndex = cursor.getColumnIndex(column);
            result = cursor.getDouble(columnIndex);
        }
        return result;
    }

    public final static boolean intToBoolean(int i) {
        return i != 0;
    }

    public final static int booleanToInt(boolean b) {
        return b ? 1 : 0;
    }

    /**
     * Returns 0 for null, for malformed text such as "12a" and for values beyond the int range,
     * since Integer.valueOf throws NumberFormatException for all of them.
     */
    public final static int parseInt(String string) {
        int ret;
        try {
            ret = Integer.valueOf(string);
        } catch (NumberFormatException e) {
            ret = 0;
        }
        return ret;
    }

    /**
     * Follows the same rule for longs: "9999999999" parses, while "abc" gives 0.
     */
    public final static long parseLong(String string) {
        long ret;
        try {
            ret = Long.valueOf(string);
        } catch (NumberFormatException e) {
            ret = 0;
        }
        return ret;
    }

}
