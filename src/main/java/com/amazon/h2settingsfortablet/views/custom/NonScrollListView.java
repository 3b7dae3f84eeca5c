package com.amazon.h2settingsfortablet.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * This class is used to set the list view when nested to scroll view
 */
public class NonScrollListView extends ListView {
    public NonScrollListView(Context context) {
        super(context);
    }

    /**
     * Constructor for the Non Scroll list view
     * @param context context
     * @param attributeSet attribute set
     */
    public NonScrollListView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Constructor for the Non Scroll list view
     * @param context context
     * @param attributeSet attribute set
     * @param defStyle style
     */
    public NonScrollListView(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // AT_MOST with a very large size makes the list measure every row, so its height fits all
        // items and an enclosing ScrollView does the scrolling. The top two bits of a MeasureSpec
        // hold the mode, so the size is shifted to fit: Integer.MAX_VALUE >> 2 = 536870911.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                        MeasureSpec.AT_MOST));
        // Writes the measured height into the layout params, so the view must already have layout
        // params from its parent.
        getLayoutParams().height = getMeasuredHeight();
    }
}
