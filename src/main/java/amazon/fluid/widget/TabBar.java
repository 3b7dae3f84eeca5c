package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * TabBar implementation.
 * This TabBar adds onTabClickListener and refine tab methods with view parameters
 */
public class TabBar extends ViewGroup {
    private static final String TAG = TabBar.class.getName();
    private static final boolean DEBUG = false;

    /**
     * A listener that will be called when a tab is clicked.
     */
    public interface OnTabClickListener {
        /**
         * Called when a tab has been clicked.
         * 
         * @param position The position of the tab.
         * @param tab The tab view that was clicked.
         */
        public void onTabClick(int position, View tab);
    }

    private TabHorizontalScrollView mTabHorizontalScrollView;
    private final String mDefaultContentDescription;
    private OnTabClickListener mOnTabClickListener;

    /**
     * Create a new instance of {@link TabBar}
     * 
     * @param context
     */
    public TabBar(Context context) {
        this(context, null);
    }

    /**
     * Create a new instance of {@link TabBar}
     * 
     * @param context
     * @param attrs
     */
    public TabBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.f_tabBarStyle);
    }

    /**
     * Create a new instance of {@link TabBar}
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public TabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // This resource is used as a format string for each tab's content description.
        mDefaultContentDescription = context.getResources().getString(R.string.f_tabbar_tab_content_description);

        // No need to draw ourselves, only for children
        setWillNotDraw(true);
        // createHorizontalScrollView is called from here, so an override runs before subclass
        // fields are initialised.
        initContainer();
        // An id set from XML or by the caller is kept; the default id is applied only when none
        // exists.
        if (getId() == View.NO_ID) {
            setId(R.id.f_tab_bar);
        }
    }

    /**
     * Register a callback to be invoked when a tab in this TabBar has
     * been clicked.
     * 
     * @param listener The callback that will be invoked.
     */
    public void setOnTabClickListener(OnTabClickListener listener) {
        mOnTabClickListener = listener;
    }

    /**
     * @return The callback to be invoked with an item in this TabBar has been
     *         clicked.
     */
    public OnTabClickListener getOnTabClickListener() {
        return mOnTabClickListener;
    }

    /**
     * <p>
     * Adds a tab to this tab bar.
     * </p>
     * 
     * @param name The name to display in the tab
     * @return Tab's view
     */
    public View addTab(CharSequence name) {
        View retVal = mTabHorizontalScrollView.addTab(name);
        // Each tab gets its own wrapper, which replaces any click listener already set on the tab
        // view.
        retVal.setOnClickListener(new TabClickListenerWrapper());
        retVal.setContentDescription(String.format(mDefaultContentDescription, name));
        return retVal;
    }

    /**
     * <p>
     * Adds a tab to this tab bar.
     * </p>
     * 
     * @param drawable - Drawable to use as tab content
     * @return Tab's view
     */
    public View addTab(Drawable drawable) {
        View retVal = mTabHorizontalScrollView.addTab(drawable);
        retVal.setOnClickListener(new TabClickListenerWrapper());
        // Drawable tabs have no text, so the description is formatted with an empty name.
        retVal.setContentDescription(String.format(mDefaultContentDescription, ""));
        return retVal;
    }

    /**
     * <p>
     * Adds a tab to this tab bar.
     * </p>
     * 
     * @param tab - View to display in the tab
     * @return Tab's view
     */
    public View addTab(View tab) {
        // Plain view tabs get the same empty-name description as drawable tabs.
        return addTab(tab, String.format(mDefaultContentDescription, ""));
    }

    /**
     * <p>
     * Adds a tab to this tab bar.
     * </p>
     * 
     * @param tab - View to display in the tab
     * @param contentDescription Tab's content description
     * @return Tab's view
     */
    public View addTab(View tab, String contentDescription) {
        View retVal = mTabHorizontalScrollView.addTab(tab);
        retVal.setOnClickListener(new TabClickListenerWrapper());
        retVal.setContentDescription(contentDescription);
        return retVal;
    }

    /**
     * Removes a tab.
     * 
     * @param tab - any view that was used to create a tab
     */
    public void removeTab(View tab) {
        mTabHorizontalScrollView.removeTab(tab);
    }

    /**
     * Removes a tab.
     * 
     * @param position - the position of the tab to be removed
     */
    public void removeTab(int position) {
        mTabHorizontalScrollView.removeTab(position);
    }

    /**
     * Removes all existing tabs.
     */
    public void removeAllTabs() {
        mTabHorizontalScrollView.removeAllTabs();
    }

    /**
     * Focuses the specified tab and scrolls the container to display it
     * @param tab - any view that was used to create a list of tabs
     */
    public void setSelectedTab(View tab) {
        mTabHorizontalScrollView.setSelectedTab(tab);
    }

    /**
     * Focuses the tab at the specified index
     * @param index - the position at which the specified tab was added
     */
    public void setSelectedTab(int index) {
        mTabHorizontalScrollView.setSelectedTab(index);
    }

    /**
     * Get the tab that is focused
     * @return int representing the index of the focused tab
     */
    public int getSelectedTabPosition() {
        return mTabHorizontalScrollView.getSelectedTabPosition();
    }

    /**
     * Set the measuring mode for tabs in the tab container
     * @param mode - TabMeasureMode
     */
    public void setTabMeasureMode(TabMeasureMode mode) {
        mTabHorizontalScrollView.setTabMeasureMode(mode);
    }

    /**
     * Get the measuring mode for tabs in the tab container
     * @return TabMeasureMode
     */
    public TabMeasureMode getTabMeasureMode() {
        return mTabHorizontalScrollView.getTabMeasureMode();
    }

    /**
     * Get the container that is the parent of all the tabs
     * @return TabContainer
     */
    TabContainer getContainer() {
        return mTabHorizontalScrollView;
    }
    
    /**
     * @return Returns the count of the tabs
     */
    public int getTabCount() {
        return mTabHorizontalScrollView.getTabCount();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left, right, top, bottom;
        // The single container fills the area inside this bar's padding.
        left = getPaddingLeft();
        right = r - l - getPaddingRight();

        top = getPaddingTop();
        bottom = b - t - getPaddingBottom();

        View container = mTabHorizontalScrollView.getView();
        container.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View container = mTabHorizontalScrollView.getView();
        // Measure child with margins
        measureChildWithMargins(container, widthMeasureSpec, 0, heightMeasureSpec, 0);

        int width = Math.max(container.getMeasuredWidth(), getSuggestedMinimumWidth());
        int height = Math.max(container.getMeasuredHeight(), getSuggestedMinimumHeight());

        // The child's measured state is passed up so a too-small flag reaches the parent. The
        // height state must be shifted into the height bits.
        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, container.getMeasuredState()),
                resolveSizeAndState(height, heightMeasureSpec, container.getMeasuredState() << MEASURED_HEIGHT_STATE_SHIFT));
    }
    
    /**
     * This is a package-private factory so a different scroll container can be supplied.
     */
    TabHorizontalScrollView createHorizontalScrollView() {
        return new TabHorizontalScrollView(getContext());
    }

    private void initContainer() {
        mTabHorizontalScrollView = createHorizontalScrollView();
        MarginLayoutParams lp = new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.MATCH_PARENT);
        addView(mTabHorizontalScrollView.getView(), lp);
    }

    private class TabClickListenerWrapper implements OnClickListener {
        @Override
        public void onClick(View v) {
            tabClicked(v);
        }
    }

    TabHorizontalScrollView getTabHorizontalScrollView() {
        return mTabHorizontalScrollView;
    }

    /**
     * The tab is selected before the listener runs, so the listener already sees the new
     * selection.
     */
    void tabClicked(View v) {
        final int tabNum = mTabHorizontalScrollView.getTabPosition(v);
        selectTabOnTabClicked(tabNum);
        if (mOnTabClickListener != null) {
            mOnTabClickListener.onTabClick(tabNum, v);
        }
    }

    void selectTabOnTabClicked(int tabNum) {
        mTabHorizontalScrollView.setSelectedTab(tabNum);
    }
}
