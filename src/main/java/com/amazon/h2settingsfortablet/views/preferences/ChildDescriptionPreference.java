package com.amazon.h2settingsfortablet.views.preferences;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.utils.H2Utils;
import com.amazon.h2settingsfortablet.utils.UserUtils;

/**
 * A ChildDescriptionPreference displays a paragraph of text about what a
 * Children's Profile is.
 */
public class ChildDescriptionPreference extends Preference {

    /** Intent Action and extras for launching an internal WebView */
    private static final String EXTRA_PAGE_TITLE = "extraPageTitle";
    private static final String EXTRA_URL = "extraUrl";

    /** PFM constants */
    private static final String US_PFM = "ATVPDKIKX0DER";
    private static final String UK_PFM = "A1F83G8C2ARO7P";
    private static final String DE_PFM = "A1PA6795UKMFR9";
    private static final String JP_PFM = "A1VC38T7YXB528";

    /** Intent Action to use for launching an internal WebView */
    public static final String WEBVIEW_ACTIVITY_ACTION = "android.settings.WEB_VIEW_ACTIVITY";

    private final Context context;
    private final String learnMoreLinkURL;
    private String mLink;

    /**
     * @param context Context that the preference is instantiated with.
     */
    public ChildDescriptionPreference(final Context context) {
        // The row itself can't be selected; only the link inside it responds to clicks.
        super(context);
        setLayoutResource(R.layout.child_description_preference);
        setSelectable(false);

        this.context = context;

        // The summary text depends on whether the wake word is supported.
        if (H2Utils.isAlexaWakeWordSupported(context)) {
            setSummary(R.string.users_add_child_alexa_summary);
        } else {
            setSummary(R.string.users_add_child_summary);
        }

        mLink = context.getResources().getString(R.string.alexa_learn_more);
        // Resolved once, at construction; it stays null when the PFM is missing or matches none of
        // the known constants.
        learnMoreLinkURL = getLearnMoreLinkURL(context);
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);

        LinearLayout linkView = (LinearLayout) view.findViewById(R.id.link_view);
        TextView link = (TextView) view.findViewById(R.id.link);

        // The wake-word check is repeated on every bind. If either condition fails, the whole link
        // container is hidden, not just the text.
        if (learnMoreLinkURL != null && H2Utils.isAlexaWakeWordSupported(context)) {
            link.setVisibility(View.VISIBLE);
            link.setClickable(true);
            link.setText(mLink);
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(WEBVIEW_ACTIVITY_ACTION);
                    intent.putExtra(EXTRA_PAGE_TITLE, context.getString(R.string.alexa_learn_more_webview_title));
                    intent.putExtra(EXTRA_URL, learnMoreLinkURL);
                    context.startActivity(intent);
                }
            });
            // Only in this branch is every TextView in the row made to wrap.
            makeMultiline(view);
        } else {
            linkView.setVisibility(View.GONE);
        }
    }

    /**
     * Recursively searches through a ViewGroup to find a TextView and sets it to multiline.
     */
    private void makeMultiline(final View view) {

        // Walks every descendant, so all TextViews in the row wrap and lose ellipsizing, not only
        // the first one found.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;

            for (int count = 0; count < group.getChildCount(); count++) {
                makeMultiline(group.getChildAt(count));
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setSingleLine(false);
            text.setEllipsize(null);
        }
    }

    /**
     * Returns the Learn more link for the profile creation flow based on the current user's PFM.
     * @param context The Context this View is running in, through which it can
     *                access the current theme, resources, etc.
     * @return URL for the Learn more link. Null if PFM cannot be determined or is not supported.
     */
    private String getLearnMoreLinkURL(final Context context) {
        final String pfm = UserUtils.getUserPFM(context);

        if (pfm == null) {
            return null;
        } else if (pfm.equalsIgnoreCase(US_PFM)) {
            return context.getString(R.string.lock_screen_password_alexa_us_learn_more_link);
        } else if (pfm.equalsIgnoreCase(UK_PFM)) {
            return context.getString(R.string.lock_screen_password_alexa_uk_learn_more_link);
        } else if (pfm.equalsIgnoreCase(DE_PFM)) {
            return context.getString(R.string.lock_screen_password_alexa_de_learn_more_link);
        } else if (pfm.equalsIgnoreCase(JP_PFM)) {
            return context.getString(R.string.lock_screen_password_alexa_jp_learn_more_link);
        }

        return null;
    }
}
