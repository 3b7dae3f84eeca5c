/*
 * Builds a spoken description for an accessibility node by appending, to the node's existing
 * content description, the text of each visible, non-clickable direct child of the given layouts.
 * A child's text is its content description or, when it has none and is a TextView, its displayed
 * text.
 */
package amazon.fluid.widget;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

final class StateContainerAccessibility {

    static final String CONTENT_DESCRIPTION_SEPARATOR = ", ";

    private StateContainerAccessibility() {
    }

    public static void mergeIntoAccessibilityNodeInfo(final AccessibilityNodeInfo nodeInfoToMergeInto,
                                                      final ViewGroup... layouts) {
        CharSequence oldContentDescription = nodeInfoToMergeInto.getContentDescription();
        final StringBuilder builder;
        // With no prior description the result begins with the separator, so one child "Title"
        // yields ", Title".
        if (oldContentDescription == null) {
            builder = new StringBuilder();
        } else {
            builder = new StringBuilder(oldContentDescription);
        }

        for (ViewGroup layout : layouts) {
            for (int i = 0, until = layout.getChildCount(); i < until; ++i) {
                final View view = layout.getChildAt(i);
                if (!view.isClickable()) {
                    final CharSequence childDescription = getContentDescriptionGuess(view);
                    if (!TextUtils.isEmpty(childDescription)) {
                        builder.append(CONTENT_DESCRIPTION_SEPARATOR).append(childDescription);
                    }
                }
            }
        }
        // The description is always replaced, so a null original becomes an empty string when
        // nothing is appended.
        nodeInfoToMergeInto.setContentDescription(builder.toString());
    }

    private static CharSequence getContentDescriptionGuess(final View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null; // don't talk about views which are currently hidden
        }

        final CharSequence contentDescription = view.getContentDescription();
        // An empty but non-null description is returned as is and then dropped by the caller,
        // without falling back to TextView text.
        if (contentDescription != null) {
            return contentDescription;
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText();
        }
        // don't talk about views with no description
        return null;
    }
}
