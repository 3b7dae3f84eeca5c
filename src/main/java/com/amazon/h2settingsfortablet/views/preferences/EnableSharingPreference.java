/*
 * Builds a right-caret row whose title and summary follow the sharing state given at construction:
 * on, it offers to disable sharing, and off, it offers to enable it. The class has no setters, so
 * showing a changed state takes a new instance.
 */
package com.amazon.h2settingsfortablet.views.preferences;

import android.content.Context;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.h2settingsfortablet.R;

/**
 * Preference to enable/disable sharing to or from the current AmazonUser <code>mUser</code>.
 */
public final class EnableSharingPreference extends RightCaretPreference {
    //******************************* Private Member Variables *******************************//
    private boolean mIsSharingCurrentlyEnabled;
    private AmazonUser mUser;

    //******************************* Public Constructors *******************************//
    public EnableSharingPreference(final Context context, final boolean isSharingCurrentlyEnabled,
                                   final AmazonUser user) {
        super(context);
        mIsSharingCurrentlyEnabled = isSharingCurrentlyEnabled;
        mUser = user;
        setTitle(mIsSharingCurrentlyEnabled ? R.string.disable_sharing_pref_title :
                R.string.enable_sharing_pref_title);
        // For example, false gives the enable title with the plain sharing summary, not a matching
        // enable summary.
        setSummary(mIsSharingCurrentlyEnabled ? R.string.disable_sharing_pref_summary :
                R.string.sharing_pref_summary);
    }
}
