/*
 * Static checks on user-entered text, each taking a string and answering true or false by matching
 * one regular expression, with the compiled patterns shared across calls.
 */
package com.wellevia.global.base.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class InputValidator {
    private static Pattern emailPattern = Pattern.compile("^(?=.{4,100}$).*@.*$");
    private static Pattern alphanumericPattern = Pattern.compile("[0-9a-zA-Z]*");
    private static Pattern digitsPattern = Pattern.compile("[0-9]*");

    public static boolean isEmail(String content) {
        Matcher matcher = emailPattern.matcher(content);
        return matcher.find();
    }

    public static boolean isAlphanumeric(String username) {
        if (TextUtils.isEmpty(username)) {
            return false;
        }
        Matcher m = alphanumericPattern.matcher(username);
        return m.matches();
    }

    public static boolean isDigits(String digits) {
        if (TextUtils.isEmpty(digits)) {
            return false;
        }
        Matcher m = digitsPattern.matcher(digits);
        return m.matches();
    }
    
    public static boolean isValidPassword(String password) {
        // Allows 8 to 30 letters, digits or underscores, but not all of one kind: "abcd1234"
        // passes, while "abcdefgh" and "12345678" fail.
        return password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)(?![_]+$)[0-9A-Za-z_]{8,30}$");
    }

    public static boolean isSixDigitCode(String verificationCode) {
        return verificationCode.matches("[0-9]{6}");
    }

    public static boolean isAlphanumeric6To32(String inputContent) {
        return inputContent.matches("[0-9a-zA-Z]{6,32}$");
    }

}
