/*
 * Checks whether a string is exactly 11 decimal digits.
 */
package com.zaldetix.xy.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtils {

    /**
     * 校验是否为 11 位数字.
     */
    public static boolean isValidPhone(String phoneNumber) {
        Pattern pattern = Pattern.compile("^\\d{11}$");
        Matcher matcher = pattern.matcher(phoneNumber);
        // The pattern is anchored with ^ and $, so find succeeds only when the whole string
        // matches. The pattern is compiled again on every call.
        return matcher.find();
    }
}
