package amazon.fluid.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Tab container API.
 */
interface TabContainer {

    /**
     * Adds a tab to this tab strip.
     * @param title - The name to display in the tab
     * @return Tab's view
     */
    public abstract View addTab(CharSequence title);

    /**
     * Adds a tab to this tab strip.
     * 
     * @param icon - Drawable to use as tab content
     * @return Tab's view
     */
    public abstract View addTab(Drawable icon);

    /**
     * Adds a tab to this tab strip.
     * 
     * @param tab - View to display in the tab
     * @return Tab's view
     */
    public abstract View addTab(View tab);

    /**
     * Removes a tab from the tab strip.
     * @param tab - any view that was used to create a tab
     */
    public abstract void removeTab(View tab);

    /**
     * Removes a tab from the tab strip.
     * @param position - the position of the tab to be removed
     */
    public abstract void removeTab(int position);

    /**
     * Removes all the tabs.
     */
    public abstract void removeAllTabs();

    /**
     * Focuses a tab in the tab strip.
     * @param tab - any view that was used to create a tab
     */
    public abstract void setSelectedTab(View tab);

    /**
     * Focuses a tab in the strip.
     * @param position - the position of the tab in the tab strip to set focus
     *            on
     */
    public abstract void setSelectedTab(int position);

    /**
     * @param tab Tab to convert to position
     * @return the position of 'tab'
     */
    public abstract int getTabPosition(View tab);

    /**
     * Getter for a tab at a given position
     * @param position - the position of the tab
     * @return Tab at the given position
     */
    public abstract View getTab(int position);

    /**
     * Getter for the position of the currently focused tab in this container.
     * @return - int representing the position of the currently selected tab
     */
    public abstract int getSelectedTabPosition();

    /**
     * @return The total number of tabs in this tab strip.
     */
    public abstract int getTabCount();

    /**
     * Set the tab measure mode.
     * @param tabMeasureMode - new tab measure mode.
     */
    public abstract void setTabMeasureMode(TabMeasureMode tabMeasureMode);

    /**
     * @return The tab measuring mode.
     */
    public abstract TabMeasureMode getTabMeasureMode();

    /**
     * @return Implemented tab container View
     */
    public abstract View getView();

}
