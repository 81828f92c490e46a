/*
 * Validates an 18-character identity number and extracts its birth date, widening 15-digit numbers
 * first. The constructor normalises the input. isValid combines length, digit, check-character and
 * birth-date tests and caches the verdict. getBirthDate parses the date text at positions 6 to 13
 * and caches that result too.
 */
package com.alnovia.auth;

import com.alnovia.roamingpay.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号码验证
 */

public class IdNumberChecker {

    /**
     * Fixed lower bound: a birth date must fall strictly after this instant to count as valid.
     */
    private static final Date MIN_BIRTH_DATE = new Date(-2209017600000L);

    private final String idNumber;
    private Boolean valid = null;
    private Date birthDate = null;

    public IdNumberChecker(String idNumber) {
        if (idNumber != null) {
            idNumber = idNumber.trim();
            // Only a length of exactly 15 after trimming triggers widening; other lengths are kept
            // as given and judged by isValid.
            if (15 == idNumber.length()) {
                idNumber = toEighteenDigits(idNumber);
            }
        }
        this.idNumber = idNumber;
    }

    public boolean isValid() {
        if (valid == null) {
            boolean isValidLength = idNumber != null && 18 == idNumber.length();
            boolean isValidDigits = isValidLength;
            for (int charIndex = 0; isValidDigits && charIndex < 17; charIndex++) {
                char ch = idNumber.charAt(charIndex);
                isValidDigits = isValidDigits && ch >= '0' && ch <= '9';
            }

            // The characters are compared exactly, so only an uppercase X matches a computed X.
            boolean isValidCheckChar = isValidDigits && computeCheckChar(idNumber) == idNumber.charAt(17);

            //检验出生日期
            boolean isValidBirthday;
            try {
                Date birthDate = getBirthDate();
                isValidBirthday = isValidCheckChar && birthDate != null;
                isValidBirthday = isValidBirthday && birthDate.before(new Date());  //出生日期提前
                isValidBirthday = isValidBirthday && birthDate.after(MIN_BIRTH_DATE);

                String birthDateFromId = getBirthDateText();
                String birthdayFromDate = createDateFormat().format(birthDate);
                // Reformatting guards against lenient parsing. The text 20230230 parses to 2
                // March, formats as 20230302 and so fails the comparison.
                isValidBirthday = isValidBirthday && birthDateFromId.equals(birthdayFromDate);

            } catch (Exception ex) { //转化失败
                isValidBirthday = false;
            }

            valid = isValidBirthday;
        }
        return valid;
    }


    public Date getBirthDate() {
        if (birthDate == null) {
            try {
                birthDate = createDateFormat().parse(getBirthDateText());
            } catch (Exception ex) {
                LogUtils.logDebug("IdNumberChecker", "身份证的出生日期无效");
            }
        }

        if (birthDate == null) {
            return null;
        }
        // A copy is returned so callers cannot change the cached date. A failed parse leaves the
        // cache null, so the parse is retried on the next call.
        return new Date(birthDate.getTime()); //保证日期不被修改
    }

    private String getBirthDateText() {
        String birthDateText = "";
        if (idNumber != null) {
            birthDateText = idNumber.substring(6, 14);
        }
        return birthDateText;
    }

    private SimpleDateFormat createDateFormat() {
        return new SimpleDateFormat("yyyyMMdd");
    }

    private static final char[] CHECK_CHARS = new char[]{'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    private static final int[] CHECK_WEIGHTS = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};


    /**
     * The weighted sum of the first 17 digits, taken modulo 11, picks the check character. For a 1
     * followed by sixteen zeros the sum is 7 and the result is '5'.
     */
    private static char computeCheckChar(CharSequence idNumber) {
        int sum = 0;
        for (int charIndex = 0; charIndex < 17; charIndex++) {
            sum += ((int) (idNumber.charAt(charIndex) - '0')) * CHECK_WEIGHTS[charIndex];
        }
        return CHECK_CHARS[sum % 11];
    }

    /**
     * Inserts 19 after the six leading characters to make 17, then appends the check character
     * computed over those 17.
     */
    private static String toEighteenDigits(String idNumber) {
        StringBuilder builder = new StringBuilder(18);
        builder.append(idNumber.substring(0, 6));
        builder.append("19");
        builder.append(idNumber.substring(6));
        builder.append(computeCheckChar(builder)); //计算校验位
        return builder.toString();
    }
}
