/*
 * Holds the system UserManager and ActivityManager, looked up once through the application
 * context, together with a ReflectionHelper; ConfigHelper and UserHelper receive it through their
 * constructors.
 */
package com.amazon.alta.h2shared.helpers;

import android.app.ActivityManager;
import android.content.Context;
import android.os.UserManager;

import androidx.annotation.NonNull;

import com.amazon.alta.h2shared.utils.Utils;

/**
 * Wrapper class to provide access to the Android UserManager & ActivityManager
 */
public final class AndroidUserHelper {
    private static final String TAG = Utils.getTag(AndroidUserHelper.class);

    private final Context mAppContext;
    private final UserManager mUserManager;
    private final ActivityManager mActivityManager;
    private final ReflectionHelper mReflectionHelper;

    public AndroidUserHelper(@NonNull final Context context,
                             @NonNull final ReflectionHelper reflectionHelper) {
        // Both service lookups go through the application context, which is also what is kept, so
        // this helper holds no reference to an activity passed in.
        mAppContext = context.getApplicationContext();
        mUserManager = (UserManager) mAppContext.getSystemService(Context.USER_SERVICE);
        mActivityManager = (ActivityManager) mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
        mReflectionHelper = reflectionHelper;
    }
}
