/*
 * InputFilter that accepts or rejects each inserted chunk as a whole and never trims it: returning
 * "" drops the insertion, and returning source keeps it unchanged.
 */
package com.dji.video.auth;

import android.text.InputFilter;
import android.text.Spanned;

class ContentFilter implements InputFilter {
    private final boolean blockMultiByte;
    private final boolean blockWhitespace;

    ContentFilter(boolean blockMultiByte, boolean blockWhitespace) {
        this.blockMultiByte = blockMultiByte;
        this.blockWhitespace = blockWhitespace;
    }

    /**
     * Only the inserted text is checked. Multi-byte content is tested first; whitespace is tested
     * only when its flag is on, so pasting "a b" with whitespace blocking inserts nothing.
     */
    public CharSequence filter(CharSequence source, int paramInt1, int paramInt2, Spanned paramSpanned, int paramInt3, int paramInt4) {
        if (this.blockMultiByte && CommonUtils.hasMultiByteChars(source.toString())) {
            return "";
        }
        if (!this.blockWhitespace || !CommonUtils.containsWhitespace(source.toString())) {
            return source;
        }
        return "";
    }
}
