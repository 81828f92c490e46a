package com.meizu.creator.commons.utils;

import android.text.TextUtils;

public class StringUtil {
    /**
     * True for a whole number, with or without a leading minus sign ("-10", "404").
     */
    public static boolean isNumeric(String str) {
        // Null and empty give false; "+5", "-" and "1.5" never match.
        return !TextUtils.isEmpty(str) && str.matches("-?\\d+");
    }
}
