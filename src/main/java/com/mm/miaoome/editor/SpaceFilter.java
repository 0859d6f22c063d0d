/*
 * Checks the text as it would read after the edit. An empty replacement refuses the edit, and
 * returning null keeps it.
 */
package com.mm.miaoome.editor;

import android.text.InputFilter;
import android.text.Spanned;

/** Refuses an edit that makes more than maxLine lines or a line over maxChar characters. */
public class SpaceFilter implements InputFilter {
    private final int maxChar, maxLine;

    public SpaceFilter(int maxChar, int maxLine) {
        this.maxChar = maxChar;
        this.maxLine = maxLine;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        // The limit -1 keeps trailing empty strings, so a final newline counts as a line: with
        // maxLine 4, "a\nb\nc\nd\n" gives 5 parts and is refused.
        String[] lines = result.split("\n", -1);
        if (lines.length > maxLine) {
            return "";
        }
        for (String line : lines) {
            if (line.length() > maxChar) {
                return "";
            }
        }
        return null;
    }
}
