/*
 * Parses args as an int and formats it with the given DecimalFormat pattern, e.g. "00" with "7"
 * gives "07". A non-integer args or a bad pattern is logged and returns null.
 */
package com.hpplay.common.utils;

import java.text.DecimalFormat;

import app.logging.Logger;

public class NumberFormatUtil {

    public static final String FORMAT_TAG = "FormatUtil";

    /**
     * 前面添加'0'
     */
    public static String addPreZero(String format, String args) {
        try {
            Integer integer = Integer.parseInt(args);
            DecimalFormat decimalFormat = new DecimalFormat(format);
            return decimalFormat.format(integer);
        } catch (Exception e) {
            Logger.warn(FORMAT_TAG, "numPreAddZero error");
        }
        return null;
    }
}
