/*
 * Validates mainland ID-card numbers of 18 or 15 characters. isValidatedAllIdcard picks a check by
 * length. Both checks test the character pattern, then the two-digit region prefix against
 * PROVINCE_CODES, then the embedded birth date through isValidBirthday. The 18-character path also
 * recomputes the last character from the first 17 digits and compares it. The class keeps only
 * constant tables and no mutable state.
 */
package com.mellaren.miaoyi.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 身份证号校验（18位和15位）
 */
public class IDCardUtil {

    /** 省级行政区代码（前两位） */
    private static final List<String> PROVINCE_CODES = Arrays.asList(
            "11", "12", "13", "14", "15",
            "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46",
            "50", "51", "52", "53", "54",
            "61", "62", "63", "64", "65",
            "71", "81", "82", "91");

    /** 18位身份证前17位的加权因子 */
    private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
    /** 加权和除以11的余数对应的校验码 */
    private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

    /**
     * 18位或15位身份证号是否有效
     */
    public static boolean isValidatedAllIdcard(String idcard) {
        // Null is rejected before the length is read, and any length other than 18 or 15 falls
        // through to false.
        if (idcard == null) {
            return false;
        }
        if (idcard.length() == 18) {
            return isValidate18Idcard(idcard);
        }
        if (idcard.length() == 15) {
            return isValidate15Idcard(idcard);
        }
        return false;
    }

    /**
     * 18位：17位数字加校验码（数字或X），地区、出生日期和校验码都要正确
     */
    private static boolean isValidate18Idcard(String idcard) {
        // Upper-casing first lets a lowercase x pass both the pattern and the final comparison
        // with CHECK_CODES. Locale.US keeps the case mapping the same on every device locale.
        String upper = idcard.toUpperCase(Locale.US);
        if (!upper.matches("^\\d{17}[\\dX]$")) {
            return false;
        }
        if (!PROVINCE_CODES.contains(upper.substring(0, 2))) {
            return false;
        }
        // Characters 6 to 13 hold the birth date as yyyyMMdd.
        if (!isValidBirthday(upper.substring(6, 14))) {
            return false;
        }
        // The pattern has already guaranteed that the first 17 characters are digits, so charAt(i)
        // - '0' is 0 to 9. sum % 11 then falls in 0 to 10, exactly the indices of CHECK_CODES; for
        // example, a remainder of 2 requires 'X'.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (upper.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11] == upper.charAt(17);
    }

    /**
     * 15位：全数字，地区和出生日期（19yyMMdd）要正确
     */
    private static boolean isValidate15Idcard(String idcard) {
        if (!idcard.matches("^\\d{15}$")) {
            return false;
        }
        if (!PROVINCE_CODES.contains(idcard.substring(0, 2))) {
            return false;
        }
        // Fifteen-digit numbers store only yyMMdd at 6 to 11. Prefixing "19" completes the year,
        // so every 15-digit number is read as a birth in the 1900s.
        return isValidBirthday("19" + idcard.substring(6, 12));
    }

    /**
     * yyyyMMdd 是否是1900年以后、不晚于今天的真实日期
     */
    private static boolean isValidBirthday(String yyyyMMdd) {
        // A new formatter is built on each call because SimpleDateFormat instances are not
        // thread-safe. Non-lenient parsing rejects impossible dates such as 19850230 instead of
        // rolling them into March.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        format.setLenient(false);
        try {
            Date birthday = format.parse(yyyyMMdd);
            int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
            // The year is read from the text as well, to enforce the 1900 floor. A date after the
            // current moment fails, while today itself passes.
            return year >= 1900 && !birthday.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
