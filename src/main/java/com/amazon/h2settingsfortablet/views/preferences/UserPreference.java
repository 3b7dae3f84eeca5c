/*
 * Builds a row for one user profile, with the user's avatar as the icon, the name as the title, a
 * role-based summary and a tap intent. Both constructors call initialize. With the two-argument
 * constructor, both flags stay false.
 */
package com.amazon.h2settingsfortablet.views.preferences;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.Preference;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.alta.h2shared.utils.FileUtils;
import com.amazon.android.os.MultipleProfileHelper;
import com.amazon.h2settingsfortablet.R;
import com.amazon.h2settingsfortablet.SettingsActivity;
import com.amazon.h2settingsfortablet.utils.H2Utils;

import java.io.File;

/**
 * Preference representing the provided user. Optionally accepts booleans telling whether
 * content sharing is enabled and whether this is the current user, which select the summary
 * shown for adult profiles.
 */
public final class UserPreference extends Preference {
    //******************************* Private Member Variables *******************************//
    private boolean isContentSharingEnabled;
    private boolean mIsCurrentUser;

    //******************************* Public Constructors *******************************//
    public UserPreference(final Context context, final AmazonUser user) {
        super(context);
        initialize(context, user);
    }

    public UserPreference(final Context context, final AmazonUser user, final boolean isContentSharingEnabled, final boolean isCurrentUser) {
        super(context);
        // Both flags must be set before initialize runs, because it reads them to choose an
        // adult's summary.
        this.isContentSharingEnabled = isContentSharingEnabled;
        mIsCurrentUser = isCurrentUser;
        initialize(context, user);
    }

    /**
     * Internal method which fills out the intent, icon, title and summary of this
     * {@code Preference}.
     */
    private void initialize(final Context context, final AmazonUser user) {
        // A null user is rejected first, since every later step reads from it.
        if (user == null) {
            throw new IllegalArgumentException("Null user argument.");
        }
        setLayoutResource(R.layout.icon_preference);
        setWidgetLayoutResource(R.layout.right_caret_widget);

        // getAndroidId returns a boxed value that may be null, and the null check guards unboxing
        // in the == 0 test, so a null id counts as not user zero.
        final boolean isUserZero = user.getAndroidId() != null && user.getAndroidId() == 0;
        final Intent intent;
        // Only an adult with id 0, viewed from profile 0, opens the edit screen directly; every
        // other case opens the user settings action aimed explicitly at SettingsActivity.
        if(user.getRole().isAdult() && isUserZero && MultipleProfileHelper.myProfileId() == 0) {
            intent = new Intent("com.amazon.alta.EDIT_USER");
        } else {
            intent = new Intent("com.amazon.alta.USER_SETTINGS");
            intent.setComponent(new ComponentName(context, SettingsActivity.class));
        }
        intent.putExtra("USER", user);
        setIntent(intent);

        final Resources resources = context.getResources();
        String path = user.getIconPath();
        // The placeholder is used when the path is null or names no existing file, such as a
        // deleted icon.
        if (path == null || !new File(path).exists()) {
            path = FileUtils.getPlaceholderIconPath();
        }
        // decodeFile returns null when the file cannot be decoded, and the drawable is still built
        // and set in that case.
        final Bitmap bm = BitmapFactory.decodeFile(path);
        setIcon(new BitmapDrawable(resources, bm));
        String summary = null;
        if (user.getRole().isAdult()) {
            // The current-user flag takes priority, so when both flags are true the summary is
            // manage profile.
            if (mIsCurrentUser) {
                summary = resources.getString(R.string.manage_profile);
            } else if (isContentSharingEnabled) {
                summary = resources.getString(R.string.manage_family_settings);
            } else {
                summary = resources.getString(R.string.enable_family);
            }
        } else {
            // The child summary wording is chosen by the H2Utils check on this context.
            if (H2Utils.shouldChangeFreeTimeToTreehouse(context)) {
                summary = resources.getString(R.string.child_profile_subtext_treehouse);
            } else {
                summary = resources.getString(R.string.child_profile_subtext);
            }
        }

        // If the user profile is in the cloud, combine it with the hidden caption
        if (user.getState() == UserState.CLOUD) {
            // For a cloud user, the role summary and the hidden caption are passed in that order
            // as the two arguments of the users_summary_text format.
            summary = String.format(resources.getString(R.string.users_summary_text), summary,
                    resources.getString(R.string.hidden_profile_summary));
        }

        setTitle(user.getName());
        setSummary(summary);
    }
}
