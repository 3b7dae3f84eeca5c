package com.amazon.h2settingsfortablet.utils;

import amazon.dialog.AmazonNoWifiDialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.amazon.alta.h2shared.models.HouseholdError;
import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.dcp.settings.SettingBoolean;
import com.amazon.h2settingsfortablet.R;
import com.amazon.policy.AmazonPolicyManager;
import com.amazon.policy.Policy;
import com.amazon.policy.PolicyAttribute;

import java.util.Map;

/**
 * A Utils class containing useful utility functions specific to this app.
 */
public class H2Utils {

    private static final String TAG = Utils.getTag(H2Utils.class);

    /**
     * Blocked only when the POLICY_PROFILES policy exists and its BLOCK_PROFILE_CREATION attribute
     * is true; a missing policy or attribute means creation is allowed.
     */
    public static boolean isProfileCreationBlocked(final Context context) {
        final AmazonPolicyManager policyManager = AmazonPolicyManager.newInstance(context);
        final Policy policy = policyManager.getPolicy("POLICY_PROFILES");
        if (policy != null) {
            final PolicyAttribute blockAttribute =
                    policy.getAttribute("BLOCK_PROFILE_CREATION");
            if (blockAttribute != null && blockAttribute.getBoolean()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Add Clickable Span to Textview
     * @param view TextView to fill, may be null
     * @param activity of calling fragment
     * @param clickableSpan contains link content.
     */
    public static void addTextSpan(final TextView view,
                                   final Activity activity,
                                   final ClickableSpan clickableSpan) {
        // The link starts where the first "%" of the unformatted string sits, the start of the
        // placeholder, so the span lines up with linkText only if no text before the placeholder
        // changes length when formatted.
        int startLink = activity.getString(R.string.confirm_account_terms_of_use).indexOf("%");
        String linkText = activity.getString(R.string.license_message_hyperlink);
        final String textMessage = String.format(
                activity.getString(R.string.confirm_account_terms_of_use),
                linkText);
        if (view != null) {
            final Spannable span = new SpannableString(textMessage);
            span.setSpan(clickableSpan, startLink, startLink+linkText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(span);
            view.setMovementMethod(LinkMovementMethod.getInstance());

            // The same UnderlineSpan instance is kept so removeSpan can find it; the link is
            // underlined only while the view has focus, and setText is called again so the view
            // shows the changed spans.
            final UnderlineSpan linkSpan = new UnderlineSpan();
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        span.setSpan(linkSpan, startLink, startLink+linkText.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        span.removeSpan(linkSpan);
                    }
                    view.setText(span);
                }
            });
        }
    }

    public static boolean isExploreByTouchEnabled(final Context context) {
        final AccessibilityManager manager =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager.isTouchExplorationEnabled();
    }

    public static String getErrorCodeName(HouseholdError errorCode) {
        return errorCode == null ? null : errorCode.name();
    }

    /**
     * Returns true only for network_error_code, after showing the no-Wi-Fi dialog; any other id is
     * left to the caller.
     */
    public static boolean handleError(Context context, int errorResourceId) {
        boolean handled = false;
        switch (errorResourceId) {
            case R.integer.network_error_code:
                AmazonNoWifiDialog dialog = new AmazonNoWifiDialog(context);
                dialog.show();
                handled = true;
                break;
            default:
                // no op
        }

        return handled;
    }

    /**
     * Reads the "use_treehouse_<PFM>" setting, default false; an empty or missing PFM gives false.
     * getUserPFM calls SettingsCache.waitForInitialSync before reading.
     */
    public static boolean shouldChangeFreeTimeToTreehouse(Context context) {
        String customerPfm = UserUtils.getUserPFM(context);
        if (!TextUtils.isEmpty(customerPfm)) {
            final SettingBoolean useTreehouse =
                    new SettingBoolean("use_treehouse_" + customerPfm, false);
            return useTreehouse.getValue();
        } else {
            return false;
        }
    }

    /**
     * Returns the web host of the store for the user's marketplace; an unknown marketplace gets
     * the US host.
     */
    public static String getHostName(final Activity activity) {
        final Pfm pfm = Pfm.getPfm(UserUtils.getUserPFM(activity));
        if (pfm == null) {
            return "www.amazon.com";
        }
        switch (pfm) {
            case UK:
                return "www.amazon.co.uk";
            case DE:
                return "www.amazon.de";
            case JP:
                return "www.amazon.co.jp";
            case CA:
                return "www.amazon.ca";
            default:
                return "www.amazon.com";
        }
    }

    /**
     * Opens the url in the device's browser package (com.amazon.cloud9), or in the default browser
     * when that package is not installed.
     */
    public static void launchInSilk(final Activity activity, final String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage("com.amazon.cloud9");
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent.setPackage(null);
        }
        try {
            activity.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            Log.e(TAG, "No browser to open " + url, e);
        }
    }

    /**
     * Sharing between the two adults is offered only in the marketplaces that have the
     * enable-sharing text.
     */
    public static boolean isSecondarySharingAllowed(final Context context) {
        return PfmResourceIdMaps.ENABLE_SHARING_BULLET_POINTS_ARRAY_RES_MAP
                .containsKey(Pfm.getPfm(UserUtils.getUserPFM(context)));
    }

    /**
     * Returns the resource id for the user's marketplace from the map, or the US entry when the
     * map has none for it.
     */
    public static int getResId(final Context context, final Map<Pfm, Integer> resIdMap) {
        final Integer resId = resIdMap.get(Pfm.getPfm(UserUtils.getUserPFM(context)));
        return resId != null ? resId : resIdMap.get(Pfm.US);
    }

    /**
     * Returns the text with its first line indented by firstLineMargin pixels and the other lines
     * by restMargin pixels.
     */
    public static CharSequence createIndentedText(final String text, final int firstLineMargin,
            final int restMargin) {
        final SpannableString indented = new SpannableString(text);
        indented.setSpan(new LeadingMarginSpan.Standard(firstLineMargin, restMargin), 0,
                indented.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return indented;
    }

    /**
     * Returns the string resource formatted with the device's product name.
     */
    public static String productNameFormatedString(final Resources resources, final int resId) {
        return resources.getString(resId, Build.MODEL);
    }
}
