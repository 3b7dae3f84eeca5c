package com.amazon.h2settingsfortablet.utils;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

/**
 * URLSpan that is drawn without an underline
 */
public class URLSpanNoUnderline extends URLSpan {
    public URLSpanNoUnderline(String url) {
        super(url);
    }
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Runs after super so the underline set by the base drawing state is cleared.
        ds.setUnderlineText(false);
    }
    /**
     * Replaces every URLSpan of the view's text with one drawn without underline.
     *
     * @param textView the view to strip the underlines from
     */
    public static void stripUnderlines(TextView textView) {
        // The text must already be Spannable, for example set with BufferType.SPANNABLE; otherwise
        // this cast throws ClassCastException.
        final Spannable s = (Spannable) textView.getText();
        final URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);

        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            // The new span covers the same range as the removed one, with flags 0.
            s.setSpan(span, start, end, 0);
        }
        // Setting the text again makes the view pick up the replaced spans.
        textView.setText(s);
    }
}
