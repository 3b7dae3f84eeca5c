package com.amazon.h2settingsfortablet.h2sharingsettings.fragments;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.LogUtils;
import com.amazon.h2settingsfortablet.h2sharingsettings.utils.Utils;
import com.amazon.h2settingsfortablet.utils.H2Utils;
import com.amazon.h2settingsfortablet.utils.URLSpanNoUnderline;

/**
 * Alert dialog whose first message link opens through H2Utils.launchInSilk instead of the default
 * URL handling.
 */
public class CollectionsAlertDialogFragment extends AlertDialogFragment {

    private static final String TAG = LogUtils.getTag(CollectionsAlertDialogFragment.class);


    private static final String PACKAGE_SILK = "com.amazon.cloud9";

    /**
     * Same argument layout as the parent's newInstance, repeated so that the created instance is
     * this subclass.
     */
    public static CollectionsAlertDialogFragment newInstance(String title, CharSequence message,
            String positiveBtnTxt, String negativeBtnTxt) {
        CollectionsAlertDialogFragment dialog = new CollectionsAlertDialogFragment();
        Bundle data = new Bundle();
        data.putString(KEY_TITLE, title);
        data.putCharSequence(KEY_MSG, message);
        data.putString(KEY_POSITIVE_BUTTON_TEXT, positiveBtnTxt);
        data.putString(KEY_NEGATIVE_BUTTON_TEXT, negativeBtnTxt);
        dialog.setArguments(data);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // super.onStart shows the dialog, so the message view can only be found after that call.
        TextView textView = (TextView) getDialog().findViewById(android.R.id.message);

        /**
         * Set html to text view.
         * Note: only the first url span in the html text is handled
         */
        setTextViewHTML(textView);

        // Without LinkMovementMethod, taps on the ClickableSpan would not reach it.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        /*
         * With explore-by-touch enabled, the whole text view is made clickable, not just the
         * embedded link.
         */
        if (Utils.isExploreByTouchEnabled(getActivity())) {
            // The listener opens collections_url_link, not the URL taken from the message span.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchCollectionsHelp(getString(R.string.collections_url_link));
                }
            });
        }
    }

    /**
     * Sets text view with custom link span. Changes URL click action to launch
     * the url in Silk.
     * Note: only the first url span in the html text is handled
     *
     * @param textView view that receives the message text
     */
    private void setTextViewHTML(TextView textView) {
        // A null mMessage throws here. The message must contain the text to scan for links.
        SpannableStringBuilder text = new SpannableStringBuilder(mMessage);
        URLSpan[] urls = text.getSpans(0, mMessage.length(), URLSpan.class);

        if (urls.length > 0) {
            makeLinkClickable(text, urls[0]);
        }

        textView.setText(text);
    }

    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        // The new spans reuse the original range and flags so they cover exactly the same text.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                launchCollectionsHelp(span.getURL());
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        // The second span keeps link styling without an underline. The original URLSpan is removed
        // so only the ClickableSpan handles taps.
        strBuilder.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
        strBuilder.removeSpan(span);
    }

    private void launchCollectionsHelp(String url) {
        H2Utils.launchInSilk(getActivity(), url);
    }
}
