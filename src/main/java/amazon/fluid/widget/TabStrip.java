package amazon.fluid.widget;

import amazon.fluid.R;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * <p>
 * A TabStrip holds a row of tabs and draws an indicator under the selected
 * tab, sliding it to the new tab when the selection changes.
 * </p>
 */
class TabStrip extends LinearLayout implements TabContainer {

    private static final String TAG = TabStrip.class.getName();

    private static final boolean DEBUG = false;

    /**
     * Position value used when no tab is selected.
     */
    public static final int NOT_SELECTED = -1;

    /**
     * The default max tab spacing allowed in {@link TabMeasureMode#AUTO auto}
     * measuring mode.
     * 
     * @see #setTabMeasureMode(TabMeasureMode)
     * @see #getTabMeasureMode()
     */
    private static final int DEFAULT_MAX_TAB_SPACING = 100;

    /**
     * The default underline thickness (height).
     */
    private static final int DEFAULT_TAB_INDICATOR_HEIGHT = 10;
    
    /**
     * The delay (in milliseconds) before sliding the indicator after a configuration change.
     */
    private static final int CONFIGURATION_CHANGE_DELAY_MILLISECONDS = 300;
    private final Paint mSelectedUnderline;
    private final int mSelectedUnderlineHeight;
    private ValueAnimator mSlideAnimator;
    private final int mSlideDuration;

    private View mCurrentSelectedTab;

    private int mCurrentSelectedTabPosition = NOT_SELECTED;

    private TabMeasureMode mTabMeasureMode;
    
    private OnItemSelectedListener mOnItemSelectedListener;

    private final int mMaxTabSpacing;
    
    /**
     * Rect representation of the variable width underline.
     */
    private final Rect mTabIndicatorRect = new Rect();
    
    private final int mSelectedUnderlineFixedWidth;
    private boolean mUseFixedWidthForSelectedUnderline;

    /*
     * Slides the indicator to the current selected tab.
     */
    private final Runnable mSlideIndicatorRunnable = new Runnable() {
        @Override
        public void run() {
            // The tab's left is read when the runnable runs, not when it was posted, so queued
            // posts all slide to the latest selection.
            if (null != mCurrentSelectedTab) {
                final int left = mCurrentSelectedTab.getLeft();
                if (DEBUG) {
                    Log.e(
                            TAG,
                            "Calling slideIndicator in runnable. tab position: "
                                    + mCurrentSelectedTabPosition + ", left: " + left);
                }
                slideIndicator(left);
            } else if (DEBUG) {
                Log.e(TAG, "Cannot call slideIndicator. Current selected tab is null. tab position: "
                        + mCurrentSelectedTabPosition);
            }
        }
    };
    
    /*
     * Global layout listener used to update the tab indicator when making initial selections.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (null != mCurrentSelectedTab) {
                final int left = mCurrentSelectedTab.getLeft();
                final int right = left + mCurrentSelectedTab.getWidth();
                if (DEBUG) {
                    Log.d(TAG, "Setting tab indicator in runnable. position: "
                            + mCurrentSelectedTabPosition
                            + ", left: " + left + ", right: " + right);
                }
                if (null != mSlideAnimator) {
                    // Cancel any running slide, or its next frame would overwrite the snapped
                    // rect.
                    mSlideAnimator.cancel();
                }
                setTabIndicatorRect(left, right);
                invalidate();
            } else if (DEBUG) {
                Log.e(TAG, "Cannot set tab indicator. Current selected tab is null. position: "
                        + mCurrentSelectedTabPosition);
            }
            // One-shot: the listener removes itself after the first layout pass, whether or not a
            // tab was selected.
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    /**
     * Only the left edge is animated. The width is read from the current tab on every frame, so
     * the indicator takes the new tab's width at once. Example: a slide from left 0 to left 200
     * onto a 150 px tab goes from (0..150) to (200..350).
     */
    private final ValueAnimator.AnimatorUpdateListener mSlideAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            final int left = (Integer) animator.getAnimatedValue();
            if (DEBUG) {
                Log.e(TAG, "onAnimationUpdate: value: " + left);
            }

            if (mCurrentSelectedTab != null) {
                final int right = left + mCurrentSelectedTab.getWidth();
                setTabIndicatorRect(left, right);
                invalidate();
            }
        }
    };

    /**
     * @param context
     * @param attrs
     * @param defStyle
     */
    public TabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.f_TabStrip, defStyle, 0);

        mSelectedUnderline = new Paint();
        mSelectedUnderline.setColor(a.getColor(R.styleable.f_TabStrip_f_tabIndicatorColor, getResources().getColor(R.color.f_orange_dark_500)));
        mSelectedUnderlineHeight = a.getDimensionPixelSize(R.styleable.f_TabStrip_f_tabIndicatorHeight, DEFAULT_TAB_INDICATOR_HEIGHT);

        mMaxTabSpacing = a.getDimensionPixelSize(R.styleable.f_TabStrip_f_maxTabSpacing, DEFAULT_MAX_TAB_SPACING);
        // The attribute value indexes TabMeasureMode.values(), so the attribute's enum order must
        // match the declaration order. A missing attribute gives 0, the first constant.
        mTabMeasureMode = TabMeasureMode.values()[a.getInt(R.styleable.f_TabStrip_f_tabMeasureMode, 0)];

        // -1 means no fixed width. Any value of 0 or less falls back to the tab's own width.
        mSelectedUnderlineFixedWidth = a.getDimensionPixelSize(R.styleable.f_TabStrip_f_tabIndicatorFixedWidth, -1);
        mUseFixedWidthForSelectedUnderline = mSelectedUnderlineFixedWidth > 0;

        mSlideDuration = context.getResources().getInteger(R.integer.f_tabstrip_slide_duration);

        a.recycle();

        // LinearLayout skips drawing when it has no background, which would skip draw() and hide
        // the indicator, so drawing is forced on.
        setWillNotDraw(false);

        // Views without an id get no saved instance state, so a default id keeps the selected
        // position across recreation.
        if (getId() == View.NO_ID) {
            setId(R.id.f_tab_strip);
        }
    }

    /**
     * delegate to
     * {@link #TabStrip(android.content.Context, android.util.AttributeSet, int)}
     * w/ null AttributeSet
     * 
     * @param context
     */
    public TabStrip(Context context) {
        this(context, null);
    }

    /**
     * delegate to
     * {@link #TabStrip(android.content.Context, android.util.AttributeSet, int)}
     * w/ the default tab strip style attribute
     * 
     * @param context
     * @param attrs
     */
    public TabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.f_tabStripStyle);
    }
    
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Set the tab indicator on layout if there is a current selected tab.
        if (null != mCurrentSelectedTab) {
            final int currentLeft = mCurrentSelectedTab.getLeft();
            final int currentRight = mCurrentSelectedTab.getRight();
            if (DEBUG) {
                Log.d(TAG, "Setting tab indicator in runnable. position: " + mCurrentSelectedTabPosition
                        + ", left: " + currentLeft + ", right: " + currentRight);
            }
            setTabIndicatorRect(currentLeft, currentRight);
        }
    }

    /**
     * In FILL mode each child gets 1.0 layout_weight, in WRAP mode 0.
     * 
     * In AUTO mode children are weighted first; if that stretches the first
     * tab by more than twice the max tab spacing, they are measured again
     * without weight.
     **/
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // If we don't have any child views, call through to super impl and
        // return
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        View firstTab = null;
        int preLayoutFirstTabWidth = 0;
        float targetWeight = 0f;

        switch (mTabMeasureMode) {
        case WRAP:
            targetWeight = 0f;
            break;
        case FILL:
            targetWeight = 1f;
            break;
        default:
            // Remember the unstretched width of the first tab
            targetWeight = 1f;
            firstTab = getChildAt(0);
            // Measure with an UNSPECIFIED width to get the tab's natural width before any weight
            // stretches it.
            firstTab.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
            preLayoutFirstTabWidth = firstTab.getMeasuredWidth();
        }

        setChildWeights(targetWeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Tabs are spread too far apart, fall back to unweighted widths
        if (mTabMeasureMode == TabMeasureMode.AUTO && firstTab != null && firstTab.getMeasuredWidth() - preLayoutFirstTabWidth > mMaxTabSpacing * 2) {
            setChildWeights(0f);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
    
    /**
     * Ensure that each child has matching layout_weight. This will adjust
     * all child LayoutParams to match the desired weight.
     * 
     * @param weight Desired child tab weight
     */
    private void setChildWeights(float weight) {
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            final LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            lp.weight = weight;
        }
    }
    
    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);

        final int childCount = getChildCount();
        // The rect starts empty, so nothing visible is drawn until a tab has been selected.
        if (childCount > 0) {
            canvas.drawRect(mTabIndicatorRect, mSelectedUnderline);
        }
    }

    @Override
    public View addTab(final CharSequence label) {
        final TextView labelTab = new TextView(getContext(), null, R.attr.f_tabTextStyle);
        labelTab.setText(label);
        addTab(labelTab);
        return labelTab;
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The delay lets layout for the new configuration finish first, so the runnable reads the
        // tab's new left.
        postDelayed(mSlideIndicatorRunnable, CONFIGURATION_CHANGE_DELAY_MILLISECONDS);
    }

    @Override
    public View addTab(final Drawable tabIcon) {
        ImageButton imageTab = new ImageButton(getContext(), null, R.attr.f_tabIconStyle);
        imageTab.setImageDrawable(tabIcon);
        addTab(imageTab);
        return imageTab;
    }

    @Override
    public void removeTab(View view) {
        removeView(view);
        // When the selected tab is removed and others remain, selection falls back to the first
        // tab.
        if (view == mCurrentSelectedTab && getChildCount() > 0) {
            if (DEBUG) {
                Log.d(TAG, "Selected tab is being removed. Selecting tab a position 0");
            }

            setSelectedTab(0);
        } else if (NOT_SELECTED != mCurrentSelectedTabPosition && getChildCount() > 0) {
            setSelectedTab(mCurrentSelectedTab);
        } else if (getChildCount() == 0) {
            // The last tab is gone: reset as removeAllTabs does, so the next tab is auto-selected.
            mCurrentSelectedTab = null;
            mCurrentSelectedTabPosition = NOT_SELECTED;
        }
    }

    @Override
    public void removeTab(final int position) {
        removeTab(getChildAt(position));
    }

    @Override
    public void removeAllTabs() {
        // Position and tab are reset together, so the next added tab can be auto-selected again.
        // The listener is not notified.
        removeAllViews();
        mCurrentSelectedTab = null;
        mCurrentSelectedTabPosition = NOT_SELECTED;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // isShown() is false before attach, so tabs added earlier are auto-selected here.
        tryAutoSelectTab();
    }

    @Override
    public View addTab(View view) {
        // The weight given here only lasts until the next onMeasure, which resets every tab's
        // weight for the measure mode.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f);
        addView(view, lp);
        view.setFocusable(true);
        tryAutoSelectTab();

        return view;
    }

    /**
     * Try and auto select a tab if no tab has been selected, the strip is shown, and if there are tabs to select.
     */
    private void tryAutoSelectTab() {
        if (NOT_SELECTED == mCurrentSelectedTabPosition && isShown() && getTabCount() > 0) {
            // The position is set to 0 before the call, so setSelectedTab sees an old position of
            // 0. It posts the slide runnable instead of registering the global layout listener,
            // and deselectCurrentTab clears tab 0's selected state just before it is set again.
            mCurrentSelectedTabPosition = 0;
            setSelectedTab(0);
        }
    }
    
    @Override
    public void setSelectedTab(final int position) {
        if (DEBUG) {
            Log.d(TAG, "setSelectedTab: position: " + position + ", old position: "
                    + mCurrentSelectedTabPosition);
        }
        // getChildAt returns null for any out-of-range index, including -1 from a view that is not
        // a child, so bad positions throw here.
        final View nextTab = getChildAt(position);
        if (nextTab == null) {
            throw new IllegalArgumentException(
                    "Cannot select tab at position: " + position + " because it does not exist");
        }

        final int oldPosition = mCurrentSelectedTabPosition;

        // Announce the tab - if the tab is text based, simply announce the text,
        // otherwise its content description or its position
        announceTab(nextTab, position);

        deselectCurrentTab();
        selectTab(position, nextTab);

        // The first selection has no earlier indicator position to slide from, so it snaps once
        // the next layout is done. Later selections slide from wherever the indicator is now.
        // Removing the listener before adding it keeps it from being registered twice.
        if (NOT_SELECTED != oldPosition) {
            post(mSlideIndicatorRunnable);
        } else {
            getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
            getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        }

        if (null != mOnItemSelectedListener) {
            // Called on every setSelectedTab, even when the position did not change.
            mOnItemSelectedListener.onItemSelected(mCurrentSelectedTab);
        }
    }

    @Override
    public void setSelectedTab(View tab) {
        final int position = getTabPosition(tab);
        setSelectedTab(position);
    }

    @Override
    public View getTab(int position) {
        return getChildAt(position);
    }

    @Override
    public int getTabPosition(View tab) {
        return indexOfChild(tab);
    }

    @Override
    public int getTabCount() {
        return getChildCount();
    }

    @Override
    public int getSelectedTabPosition() {
        return mCurrentSelectedTabPosition;
    }
    
    @Override
    public void setTabMeasureMode(final TabMeasureMode mode) {
        if (mode != mTabMeasureMode) {
            mTabMeasureMode = mode;
            requestLayout();
        }
    }

    @Override
    public TabMeasureMode getTabMeasureMode() {
        return mTabMeasureMode;
    }
    
    View getSelectedTab() {
        return mCurrentSelectedTab;
    }

    void slideIndicator(final int newLeft) {
        // Starts from the indicator's current left, so an interrupted slide goes on from its
        // mid-point.
        mSlideAnimator = ValueAnimator.ofInt(mTabIndicatorRect.left, newLeft);
        mSlideAnimator.setInterpolator(new DecelerateInterpolator(1.0f));
        mSlideAnimator.setDuration(mSlideDuration);
        mSlideAnimator.addUpdateListener(mSlideAnimatorUpdateListener);
        mSlideAnimator.start();
    }

    void deselectCurrentTab() {
        // With NOT_SELECTED, getChildAt returns null and nothing is deselected.
        final View oldSelectedTab = getChildAt(mCurrentSelectedTabPosition);
        if (oldSelectedTab != null) {
            if (DEBUG) {
                Log.d(TAG, "Removing selected state from child: " + oldSelectedTab + ", position: "
                        + mCurrentSelectedTabPosition + ", left: " + oldSelectedTab.getLeft());
            }
            oldSelectedTab.setSelected(false);
        }
    }
    
    void selectTab(final int position, final View tab) {
        if (DEBUG) {
            Log.d(TAG, "Adding selected state to child: " + tab + ", position: " + position);
        }

        // A null tab leaves both the position and the tab unchanged.
        if (null != tab) {
            tab.setSelected(true);

            // set new values
            mCurrentSelectedTabPosition = position;
            mCurrentSelectedTab = tab;
        }
    }
    
    void setTabIndicatorRect(final int l, final int r) {
        // The top comes from the current height, so a call made before the first layout (height 0)
        // puts the rect above the view.
        final int top = getHeight() - mSelectedUnderlineHeight;
        final int bottom = getHeight();

        // If the selected underline width should be fixed, override left and right.
        int left;
        int right;
        if (mUseFixedWidthForSelectedUnderline) {
            // Centres a fixed-width underline under the tab. Example: tab 0..300 and fixed width
            // 100 give offset 100 and underline 100..200. A tab narrower than the fixed width
            // gives a negative offset, so the underline runs past both edges.
            int offset = (r - l - mSelectedUnderlineFixedWidth) / 2;
            left = l + offset;
            right = left + mSelectedUnderlineFixedWidth;
        } else {
            left = l;
            right = r;
        }

        mTabIndicatorRect.set(left, top, right, bottom);

        if (DEBUG) {
            Log.d(TAG, "setTabIndicatorRect: " + mTabIndicatorRect);
        }
    }
    
    /**
     * Add a listener to be notified when the selected tab changes. Currently
     * there can only be one listener added at a time.
     * 
     * @param listener
     */
    void addOnItemSelectedListener(final OnItemSelectedListener listener) {
        // Replaces any earlier listener. Passing null stops notifications.
        mOnItemSelectedListener = listener;
    }

    /*
     * Announces the current tab - use case: if the tab is text based, announce
     * the text, otherwise announce its content description or its position (eg. Tab 1)
     */
    private void announceTab(final View selectedTab, final int position) {
        if (selectedTab instanceof TextView) {
        	selectedTab.announceForAccessibility(((TextView) selectedTab).getText());
        } else {
            final CharSequence contentDescription = selectedTab.getContentDescription();

            selectedTab.announceForAccessibility((contentDescription != null) ? contentDescription.toString()
                    : "Tab " + position);
        }
    }
    
    private static final class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        int mSelectedTabPosition = NOT_SELECTED;

        public SavedState(Parcel source) {
            super(source);
            // Must read the fields in the same order writeToParcel writes them.
            mSelectedTabPosition = source.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mSelectedTabPosition);
        }

        @Override
        public String toString() {
            return TabStrip.class.getSimpleName().concat("#").concat("SavedState{selectedTab: ")
                    .concat(String.valueOf(mSelectedTabPosition)).concat("}");
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        if (DEBUG) {
            Log.d(TAG, "onRestoreInstanceState: " + state);
        }
        final SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());

        if (saved.mSelectedTabPosition != NOT_SELECTED) {
            // The saved index must exist when state is restored, or setSelectedTab throws. Tabs
            // have to be added before restore runs.
            setSelectedTab(saved.mSelectedTabPosition);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState saved = new SavedState(superState);
        saved.mSelectedTabPosition = mCurrentSelectedTabPosition;
        if (DEBUG) {
            Log.d(TAG, "onSaveInstanceState: " + saved);
        }
        return saved;
    }
    
    Rect getTabIndicatorRect() {
        // Returns the live rect, so a change made by the caller moves the drawn indicator.
        return mTabIndicatorRect;
    }

    /**
     * Interface used to relay when the selected tab has changed.
     * 
     * Currently there can only be one listener registered.
     */
    interface OnItemSelectedListener {
        /**
         * Called when the selected tab item has changed.
         * 
         * @param selectedView The new selected tab item.
         */
        void onItemSelected(View selectedView);
    }

    @Override
    public View getView() {
        return this;
    }
}
