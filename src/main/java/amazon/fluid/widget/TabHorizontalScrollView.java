/*
 * Scrolls a row of tabs horizontally and forwards each tab container call to a single TabStrip
 * that fills it. Selecting by position relies on the strip's selection callback, which posts a
 * scroll that centres the selected tab. Selecting by view also scrolls straight away.
 */
package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

class TabHorizontalScrollView extends HorizontalScrollView implements TabContainer {
    private TabStrip mTabStrip;

    /**
     * Reads the strip's selected tab only when the posted message runs, not when the selection
     * callback fires.
     */
    private final Runnable mScrollToTabRunnable = new Runnable() {
        @Override
        public void run() {
            scrollToTab(mTabStrip.getSelectedTab());
        }
    };

    private final TabStrip.OnItemSelectedListener mOnItemSelectedListener = new TabStrip.OnItemSelectedListener() {
        @Override
        public void onItemSelected(View selectedTab) {
            post(mScrollToTabRunnable);
        }
    };

    public TabHorizontalScrollView(Context context) {
        this(context, null, R.attr.f_tabHorizontalScrollViewStyle);
    }

    public TabHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Built through an overridable factory called from the constructor, so an override runs
        // before a subclass's own fields are set.
        mTabStrip = createTabStrip(context);
        mTabStrip.addOnItemSelectedListener(mOnItemSelectedListener);
        addView(mTabStrip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (getId() == View.NO_ID) {
            setId(R.id.f_tab_horizontal_scroll_view);
        }
    }

    @Override
    public View addTab(CharSequence title) {
        return mTabStrip.addTab(title);
    }

    @Override
    public View addTab(Drawable icon) {
        return mTabStrip.addTab(icon);
    }

    @Override
    public View addTab(View tab) {
        return mTabStrip.addTab(tab);
    }

    @Override
    public void setSelectedTab(int position) {
        mTabStrip.setSelectedTab(position);
    }

    @Override
    public void setSelectedTab(View tab) {
        mTabStrip.setSelectedTab(tab);
        scrollToTab(tab);
    }

    @Override
    public View getTab(int position) {
        return mTabStrip.getTab(position);
    }

    @Override
    public int getTabPosition(View tab) {
        return mTabStrip.getTabPosition(tab);
    }

    @Override
    public int getTabCount() {
        return mTabStrip.getTabCount();
    }

    @Override
    public void removeTab(View tab) {
        mTabStrip.removeTab(tab);
    }

    @Override
    public void removeTab(int position) {
        mTabStrip.removeTab(position);
    }

    @Override
    public void removeAllTabs() {
        mTabStrip.removeAllTabs();
    }

    @Override
    public int getSelectedTabPosition() {
        return mTabStrip.getSelectedTabPosition();
    }

    @Override
    public void setTabMeasureMode(TabMeasureMode tabMeasureMode) {
        mTabStrip.setTabMeasureMode(tabMeasureMode);
    }

    @Override
    public TabMeasureMode getTabMeasureMode() {
        return mTabStrip.getTabMeasureMode();
    }

    void scrollToTab(View tab) {
        // Centres the tab: in a 1000 pixel wide view, a tab at 1200 that is 200 wide gives 1200 -
        // 400 = 800, so the visible span is 800 to 1800. Negative or too-large results near the
        // ends are clamped by smoothScrollTo.
        int scrollLeft = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
        smoothScrollTo(scrollLeft, 0);
    }

    TabStrip getTabStrip() {
        return mTabStrip;
    }
    
    TabStrip createTabStrip(Context context) {
        return new TabStrip(context);
    }
    
    @Override
    public View getView() {
        return this;
    }
}
