/*
 * Applies theme- and resource-driven styling to two widgets. A swipe-refresh layout gets its
 * progress colors, background, trigger distance and offsets from the theme style attribute. A grid
 * RecyclerView gets a column count, side padding and a spacing decoration fitted to the screen
 * width. Grid styling stores its decoration and the padding it overwrote as view tags, and
 * removeGridStyling reads those tags to undo it; styleGridItems calls it first, so repeated
 * styling does not stack decorations.
 */
package amazon.fluid.util;

import amazon.fluid.R;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public final class StyleUtility {
	
	/**
	 * Passed as the scale argument of setProgressViewOffset, so the progress indicator is offset
	 * without scaling.
	 */
	private static final boolean SCALE = false;
	
	/**
	 * View-tag keys; keeping state on the view itself lets removeGridStyling undo styling without
	 * this class holding any reference to the view.
	 */
	private static final int DECORATION_TAG = R.id.f_recycler_grid_style_tag;
	private static final int PREV_LEFT_PADDING_TAG = R.id.f_recycler_grid_style_previous_left_padding_tag;
	private static final int PREV_RIGHT_PADDING_TAG = R.id.f_recycler_grid_style_previous_right_padding_tag;
	
	private StyleUtility() {}	
	
	public static void style(SwipeRefreshLayout fSwipeRefreshLayout) {
		final Context context = fSwipeRefreshLayout.getContext();
		// No XML attribute set is passed, so values come only from the theme's
		// f_swipeRefreshStyle; each color falls back to the same opaque gray and each dimension to
		// 0 when unset.
		final TypedArray attrs = context.obtainStyledAttributes(null, R.styleable.f_SwipeRefresh,
				R.attr.f_swipeRefreshStyle, 0);
		
		final int progressColor1 = attrs.getColor(R.styleable.f_SwipeRefresh_f_refresh_first_color, 0xffcccccc);
		final int progressColor2 = attrs.getColor(R.styleable.f_SwipeRefresh_f_refresh_second_color, 0xffcccccc);
		final int progressColor3 = attrs.getColor(R.styleable.f_SwipeRefresh_f_refresh_third_color, 0xffcccccc);
		final int progressColor4 = attrs.getColor(R.styleable.f_SwipeRefresh_f_refresh_fourth_color, 0xffcccccc);
		final int progressBackgroundColorSchemeColorId = attrs.getResourceId(R.styleable.f_SwipeRefresh_f_processBackground, R.color.f_gray_50);
		final int distanceToTriggerSync = attrs.getDimensionPixelSize(R.styleable.f_SwipeRefresh_f_distanceToTriggerSync, 0);
		final int progressViewStartOffset = attrs.getDimensionPixelSize(R.styleable.f_SwipeRefresh_f_startOffset, 0);
		final int progressViewEndOffset = attrs.getDimensionPixelSize(R.styleable.f_SwipeRefresh_f_endOffset, 0);

		// All values were already copied into locals, so the array can be recycled before they are
		// applied.
		attrs.recycle();
		
		fSwipeRefreshLayout.setColorSchemeColors(progressColor1, progressColor2, progressColor3, progressColor4);
		// This call takes a color resource id, which is why the attribute is read with
		// getResourceId rather than getColor.
		fSwipeRefreshLayout.setProgressBackgroundColor(progressBackgroundColorSchemeColorId);
		
		// Zero, the default, keeps the widget's own trigger distance.
		if(distanceToTriggerSync > 0)
			fSwipeRefreshLayout.setDistanceToTriggerSync(distanceToTriggerSync);
		
		// Offsets apply only when an end offset is set; a start offset of 0 is then used as is.
		if(progressViewEndOffset > 0)
			fSwipeRefreshLayout.setProgressViewOffset(SCALE, progressViewStartOffset, progressViewEndOffset);
	}
	
	public static void styleGridItems(RecyclerView recyclerView) {
		styleGridItems(recyclerView, false);
	}
	
	public static void styleGridItems(RecyclerView recyclerView, boolean includeWideItems) {
		styleGridItems(recyclerView, includeWideItems, false);
	}
	
	public static void styleGridItems(RecyclerView recyclerView, boolean includeWideItems, boolean includeEdge) {
		final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		final Context context = recyclerView.getContext();
		
		// Only a GridLayoutManager has a span count to adjust; anything else is left untouched,
		// including earlier styling.
		if(!(layoutManager instanceof GridLayoutManager))
			return;
		
		// Restores padding saved by an earlier call before it is read below, so the saved values
		// stay the original padding rather than padding this method set.
		removeGridStyling(recyclerView);
		
		final Resources resources = context.getResources();
		final int numColumns, itemWidth, horizontalMargins;
		
		if(includeWideItems) {
			numColumns = resources.getInteger(R.integer.f_grid_item_num_columns_wide);
			itemWidth = resources.getDimensionPixelSize(R.dimen.f_grid_item_wide_width);
			horizontalMargins = resources.getDimensionPixelSize(R.dimen.f_grid_horizontal_margins_wide_item);
		}
		else {
			numColumns = resources.getInteger(R.integer.f_grid_item_num_columns);
			itemWidth = resources.getDimensionPixelSize(R.dimen.f_grid_item_standard_width);
			horizontalMargins = resources.getDimensionPixelSize(R.dimen.f_grid_horizontal_margins);
		}
		
		final int deviceWidth = resources.getDisplayMetrics().widthPixels;
		int remainingSpace;
		int spanCount = numColumns;
		
		// Drop columns until the items and both margins fit into the screen width
		while(true) {
			remainingSpace = deviceWidth - (spanCount * itemWidth);
			
			// Example: width 1080, item 300, margins 40, 4 columns: 1080 - 1200 = -120 fails, 3
			// columns leave 180 and 180 - 80 = 100 fits, so spanCount is 3. The loop stops at one
			// column even if one item still does not fit.
			if(spanCount <= 1 || remainingSpace - 2 * horizontalMargins >= 0)
				break;
			
			spanCount--;
		}
		
		final int leftRightPadding;
		final RecyclerViewGridSpacingDecoration itemDecoration;
		
		if(spanCount > 1) {
			// Splits the space left after both margins over two halves per gap; in the example 100
			// / ((3 - 1) * 2) = 25, and integer division drops any remainder.
			final int itemSpacing = (remainingSpace - (horizontalMargins * 2)) / ((spanCount - 1) * 2);
			
			// The outer padding is the margin minus one spacing unit, 40 - 25 = 15 in the example.
			leftRightPadding = horizontalMargins - itemSpacing;
			itemDecoration = new RecyclerViewGridSpacingDecoration(itemSpacing, includeEdge);
		}
		else {
			// With one column the leftover width is split evenly on both sides, centering the
			// item, and the decoration gets no spacing.
			leftRightPadding = remainingSpace / 2;
			itemDecoration = new RecyclerViewGridSpacingDecoration(0, includeEdge);
		}
		
		// Read after removeGridStyling, so these are the paddings from before any styling by this
		// class.
		final int previousLeftPadding = recyclerView.getPaddingLeft();
		final int previousRightPadding = recyclerView.getPaddingRight();
		
		recyclerView.setPadding(leftRightPadding, recyclerView.getPaddingTop(), leftRightPadding, recyclerView.getPaddingBottom());
		recyclerView.addItemDecoration(itemDecoration);
		recyclerView.setTag(DECORATION_TAG, itemDecoration);
		recyclerView.setTag(PREV_LEFT_PADDING_TAG, previousLeftPadding);
		recyclerView.setTag(PREV_RIGHT_PADDING_TAG, previousRightPadding);
		
		((GridLayoutManager) layoutManager).setSpanCount(spanCount);
	}
	
	/**
	 * Does nothing when no decoration tag is set; the span count is left as it is. A missing
	 * padding tag falls back to the current padding, leaving that side unchanged.
	 */
	public static void removeGridStyling(RecyclerView recyclerView) {
		final Object itemDecorationRaw = recyclerView.getTag(DECORATION_TAG);
		
		if(itemDecorationRaw != null && (itemDecorationRaw instanceof RecyclerView.ItemDecoration)) {
			recyclerView.removeItemDecoration((RecyclerView.ItemDecoration) itemDecorationRaw);
			
			final Object previousLeftPaddingRaw = recyclerView.getTag(PREV_LEFT_PADDING_TAG);
			final Object previousRightPaddingRaw = recyclerView.getTag(PREV_RIGHT_PADDING_TAG);
			final int previousLeftPadding = (previousLeftPaddingRaw != null)
					? ((Integer) previousLeftPaddingRaw) : recyclerView.getPaddingLeft();
					final int previousRightPadding = (previousRightPaddingRaw != null)
							? ((Integer) previousRightPaddingRaw) : recyclerView.getPaddingRight();
					
					recyclerView.setPadding(previousLeftPadding, recyclerView.getPaddingTop(), previousRightPadding, recyclerView.getPaddingBottom());
		}
	}
}
