package com.talderex.radio.utils;

/**
 * Cleans user text before it goes into a hand-built SQL or full-text MATCH expression: quotes,
 * statement separators, comment marks and the MATCH operators are removed.
 */
public class SQLFilterUtils {

    private static final String SPECIAL = "'\";\\%*()-:^";

    public static String FilterSQLStr(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (SPECIAL.indexOf(c) < 0) {
                sb.append(c);
            }
        }
        return sb.toString().trim();
    }
}
