/*
 * Exposes swipe actions as accessibility custom actions so they can be triggered without a swipe
 * gesture. addAccessibilityActions turns each SwipeAction into an AccessibilityAction kept in a
 * list and records its listener in a map keyed by the action id. onInitializeAccessibilityNodeInfo
 * publishes that list on the host's node, and performAccessibilityAction looks up the id the
 * service sends and runs the matching listener. Actions must be added before the node info is
 * built for them to appear.
 */
package amazon.fluid.widget;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Internal accessibility delegate used to provide accessibility actions
 * even when a view 'swipes away'.
 */
public class SwipeAccessibilityDelegate extends View.AccessibilityDelegate {
    private final List<AccessibilityAction> mAccessibilityActions = new ArrayList<AccessibilityAction>();
    /**
     * Keyed by accessibility action id; if two actions share an id, the later listener replaces
     * the earlier one while both actions stay in the list.
     */
    private final Map<Integer, SwipeAction.SwipeActionListener> mActionListeners = new HashMap<Integer, SwipeAction.SwipeActionListener>();

    SwipeAccessibilityDelegate() {
    }

    void addAccessibilityActions(List<SwipeAction> actions) {
        for (SwipeAction action : actions) {
            mAccessibilityActions.add(createAccessibilityAction(action));
            saveActionListener(action);
        }
    }

    void saveActionListener(SwipeAction action) {
        mActionListeners.put(action.getAccessibilityActionId(), action.getSwipeActionListener());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(
            View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);

        onInitializeAccessibilityNodeInfoLollipop(info);

        // Only nodes that have at least one swipe action are made focusable.
        if (mAccessibilityActions.size() > 0) {
            // The node is marked focusable so the custom actions can be reached.
            info.setFocusable(true);
        }
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        // A missing entry, or one stored with a null listener, falls through to the default
        // handling, so standard actions such as click still work.
        SwipeAction.SwipeActionListener listener = mActionListeners.get(action);
        if (listener != null) {
            listener.onAction(host);
            return true;
        }

        return super.performAccessibilityAction(host, action, args);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onInitializeAccessibilityNodeInfoLollipop(AccessibilityNodeInfo info) {
        for (AccessibilityAction action : mAccessibilityActions) {
            info.addAction(action);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private AccessibilityAction createAccessibilityAction(SwipeAction action) {
        // The content description becomes the label a service shows for the action.
        return new AccessibilityAction(action.getAccessibilityActionId(), action.getContentDescription());
    }
}
