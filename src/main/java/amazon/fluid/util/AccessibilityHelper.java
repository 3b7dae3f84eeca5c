package amazon.fluid.util;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

public final class AccessibilityHelper {

    private static final String LOG_TAG = AccessibilityHelper.class.getName();

    private AccessibilityHelper() {
    }

    /** this method returns true if talkback is on **/
    public static boolean isTouchExplorationEnabled(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Both must hold: touch exploration is reported only together with accessibility being
        // enabled overall, and either one off gives false.
        return (am.isEnabled() && am.isTouchExplorationEnabled());
    }

    /** this method gives accessibility focus to a given view if it is visible **/
    public static void performAccessibilityFocus(View view) {
        // isShown also requires every ancestor to be visible, so focus is never moved to a view
        // that is not on screen.
        if (view.isShown()) {
            view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        }
    }

    /** this method returns true if view is accessibility focused **/
    public static boolean isViewAccessibilityFocused(View view) {
        // A null view counts as not focused instead of throwing, so callers may pass a view that
        // might not exist.
        if (view == null) {
            return false;
        } else {
            return view.isAccessibilityFocused();
        }
    }

}
