/*
 * Describes one swipe action: its text, icon, background and text colors, content description,
 * accessibility action id and the listener to run. Each setter returns this so calls can be
 * chained. SwipeAccessibilityDelegate uses the id and content description to build a custom
 * accessibility action and keys the listener by that id, and SwipeActionDelegate invokes the
 * listener of the first action once a swipe completes. Unset fields stay null, or 0 for the int
 * fields.
 */
package amazon.fluid.widget;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The definition of an action that will be shown when swiping a view left or right.
 */
public class SwipeAction {
    private CharSequence mText;
    private Drawable mIcon;
    private int mBackgroundColor;
    private ColorStateList mTextColor;
    private CharSequence mContentDescription;
    /**
     * Defaults to 0; actions added to one SwipeAccessibilityDelegate need distinct ids, because
     * its listener map keeps only the last listener for each id.
     */
    private int mAccessibilityActionId;
    private SwipeActionListener mSwipeActionListener;

    public SwipeAction() {
    }

    public CharSequence getText() {
        return mText;
    }

    public SwipeAction setText(CharSequence text) {
        mText = text;
        return this;
    }

    public CharSequence getContentDescription() {
        return mContentDescription;
    }

    public SwipeAction setContentDescription(CharSequence contentDescription) {
        mContentDescription = contentDescription;
        return this;
    }

    public int getAccessibilityActionId() {
        return mAccessibilityActionId;
    }

    public SwipeAction setAccessibilityActionId(int accessibilityActionId) {
        mAccessibilityActionId = accessibilityActionId;
        return this;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public SwipeAction setIcon(Drawable icon) {
        mIcon = icon;
        return this;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public SwipeAction setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
        return this;
    }

    public ColorStateList getTextColor() {
        return mTextColor;
    }

    public SwipeAction setTextColor(ColorStateList textColor) {
        mTextColor = textColor;
        return this;
    }

    /**
     * Wraps a single color so that every view state resolves to it.
     */
    public SwipeAction setTextColor(int color) {
        mTextColor = ColorStateList.valueOf(color);
        return this;
    }

    public SwipeActionListener getSwipeActionListener() {
        return mSwipeActionListener;
    }

    public SwipeAction setSwipeActionListener(SwipeActionListener swipeActionListener) {
        // May stay null; both delegates check for null before calling it.
        mSwipeActionListener = swipeActionListener;
        return this;
    }

    @Override
    public String toString() {
        // The icon, colors and listener are left out of the text.
        return "SwipeAction{" +
                "text=" + mText +
                ", contentDescription=" + mContentDescription +
                ", accessibilityActionId=" + mAccessibilityActionId +
                '}';
    }

    /**
     * Callback invoked  when a swipe action is triggered.
     */
    public interface SwipeActionListener {
        /**
         * @param view The view the user swiped.
         */
        void onAction(View view);
    }
}
