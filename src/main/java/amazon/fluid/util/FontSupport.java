package amazon.fluid.util;

import amazon.fluid.R;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;

/**
 * Provides behavior needed to ensure that Fluid fonts are properly configured for all target devices.
 * @hide
 */
public final class FontSupport {

    private static final String TAG = FontSupport.class.getName();
    private static final boolean DEBUG = false;

    // Dump font theme attributes to logcat.
    private static final boolean DEBUG_ANDROID_FONTS = false;

    private FontSupport() {
        // Utility class
    }

    /**
     * Apply Fluid supported font fallback styles if the current device needs them.
     */
    public static void applySupportedFonts(Resources.Theme theme) {
        // Passing true lets the fallback style override attributes the theme already defines.
        if (needApplySupportedFonts()) {
            theme.applyStyle(R.style.Internal_Fluid_Font_AndroidFallback, true);
        }
    }

    private static AutoApplySupportedFontsActivityListener sActivityListener;

    /**
     * Register an activity lifecycle callback with the given Application so that Fluid supported fonts are
     * automatically applied for any activity created via this Application onwards.
     */
    public static void autoApplySupportedFonts(Application application) {
        // On devices that need no fallback, nothing is registered at all.
        if (!needApplySupportedFonts()) {
            return;
        }

        // A single listener instance is shared by every Application passed in.
        if (sActivityListener == null) {
            sActivityListener = new AutoApplySupportedFontsActivityListener();
        }

        // Unregistering first means repeated calls leave exactly one registration instead of
        // applying the style twice per activity.
        application.unregisterActivityLifecycleCallbacks(sActivityListener);
        application.registerActivityLifecycleCallbacks(sActivityListener);
    }

    /**
     * @return true if the supported font theming is needed on the current device, judged by its manufacturer.
     */
    public static boolean needApplySupportedFonts() {
        // The result is an exact, case-sensitive match on the manufacturer string. Every other
        // manufacturer gets the fallback fonts.
        return !Build.MANUFACTURER.equals("Amazon");
    }

    /**
     * Dump font related theme attributes to logcat for debugging purposes.
     */
    public static void dumpFontThemeAttrs(Resources.Theme theme) {
        // A single TypedValue is reused; each resolveAttribute call overwrites it before its value
        // is logged.
        final TypedValue outValue = new TypedValue();

        theme.resolveAttribute(R.attr.f_fontFamilyThin, outValue, true);
        Log.d(TAG, "?attr/f_fontFamilyThin = " + outValue.string);

        theme.resolveAttribute(R.attr.f_fontFamilyLight, outValue, true);
        Log.d(TAG, "?attr/f_fontFamilyLight = " + outValue.string);

        theme.resolveAttribute(R.attr.f_fontFamilyRegular, outValue, true);
        Log.d(TAG, "?attr/f_fontFamilyRegular = " + outValue.string);

        theme.resolveAttribute(R.attr.f_fontFamilyMedium, outValue, true);
        Log.d(TAG, "?attr/f_fontFamilyMedium = " + outValue.string);

        theme.resolveAttribute(R.attr.f_fontFamilyBold, outValue, true);
        Log.d(TAG, "?attr/f_fontFamilyBold = " + outValue.string);
    }

    /**
     * {@link Application.ActivityLifecycleCallbacks} for auto-applying Fluid supported fonts when an activity is
     * created. All other lifecycle events are ignored.
     */
    public static class AutoApplySupportedFontsActivityListener implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The style changes the activity theme only from this point on, so it affects views
            // inflated after the activity's onCreate dispatches this callback.
            applySupportedFonts(activity.getTheme());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // No-Op
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // No-Op
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // No-Op
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // No-Op
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // No-Op
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // No-Op
        }
    }
}
