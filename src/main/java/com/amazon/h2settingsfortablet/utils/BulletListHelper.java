/*
 * Builds a bulleted CharSequence from a string-array resource. The public method loads the gap
 * width and the lines, and the private method wraps each line in a BulletSpan and joins them.
 */
package com.amazon.h2settingsfortablet.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;

import com.amazon.h2settingsfortablet.R;

/**
 * This helper class is used to create bullet list for UI text
 */
public class BulletListHelper {

    /**
     *  Method that calls to format bullet list
     * @param context The application context
     * @param stringResourceId StringArray from java resources
     */
    public static CharSequence makeBulletListFromStringResources(Context context, int stringResourceId) {

        int gapWidth;
        CharSequence[] stringArray;
        gapWidth = context.getResources().getDimensionPixelSize(R.dimen.bullet_spacing);
        stringArray = context.getResources().getStringArray(stringResourceId);
        return makeBulletList(gapWidth, stringArray);
    }

    /**
     * Method that returns bullet list formatted material
     * @param gapWidth Gap between the bullet and the text
     * @param lines Strings representing each lines to be appended with bullet
     */
    private static CharSequence makeBulletList(int gapWidth, CharSequence[] lines) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (int i = 0; i < lines.length; i++) {
            // A newline ends every line but the last, so each entry is its own paragraph for
            // BulletSpan and no empty bullet trails the list; for lines A and B the text is A\nB.
            String line = lines[i] + (i < lines.length - 1 ? "\n" : "");
            Spannable spannable = new SpannableString(line);
            // The span covers the line including its newline, so for A and B the ranges are 0 to 2
            // and 2 to 3. An empty array gives an empty builder.
            spannable.setSpan(new BulletSpan(gapWidth), 0, spannable.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.append(spannable);
        }
        return sb;
    }
}
