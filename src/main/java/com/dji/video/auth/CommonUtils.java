/*
 * Static helpers for text fields and input checks. limitLines and applyInputFilters attach a
 * LineLimitWatcher and a length-plus-ContentFilter chain to an EditText, and ContentFilter in turn
 * calls hasMultiByteChars and containsWhitespace from here.
 */
package com.dji.video.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputFilter;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public class CommonUtils {
    public static void limitLines(EditText mEditText, int maxLines) {
        mEditText.addTextChangedListener(new LineLimitWatcher(mEditText, maxLines));
    }

    /**
     * setFilters replaces any filters already on the field. The 256-character cap runs first, then
     * ContentFilter may drop the whole insertion.
     */
    public static void applyInputFilters(EditText mEditText, boolean checkMultiByteChar, boolean checkWhiteSpace) {
        InputFilter[] arrFilerIfs = new InputFilter[2];
        arrFilerIfs[0] = new InputFilter.LengthFilter(256);
        arrFilerIfs[1] = new ContentFilter(checkMultiByteChar, checkWhiteSpace);
        mEditText.setFilters(arrFilerIfs);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo aNet = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Returns false when there is no active network at all, as well as when one exists but is
        // not available.
        return (aNet == null || !aNet.isAvailable()) ? false : true;
    }

    public static boolean isValidEmail(String email) {
        String tmp = email.trim();
        Pattern emailPattern = Pattern.compile("[A-Z0-9a-z._-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");
        return emailPattern.matcher(tmp).matches();
    }

    /**
     * Compares the UTF-8 byte count with the char count. "é" gives 2 bytes for 1 char, so the
     * result is true; pure ASCII gives equal counts and false, as does the encoding-error path.
     */
    public static boolean hasMultiByteChars(String strSrc) {
        boolean hasMulti = false;
        try {
            if (strSrc.getBytes("UTF-8").length != strSrc.length()) {
                hasMulti = true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return hasMulti;
    }

    public static boolean containsWhitespace(String strSrc) {
        // Matches a lone whitespace character or any string holding one: "a b" gives true, "ab"
        // gives false.
        return strSrc.matches("^(\\s|.*\\s+.*)$");
    }

    public static boolean isValidPassword(String pwd) {
        // Example: "abc&12" is six characters long but is still rejected.
        if (pwd.length() < 6 || pwd.contains(" ") || pwd.contains("&") || pwd.contains("+")) {
            return false;
        }
        return true;
    }
}
