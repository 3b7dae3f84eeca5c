/*
 * Switches a Toolbar between its normal content and an inflated search container holding a back
 * button and a SearchView. startSearchMode and stopSearchMode only flip a flag and post one
 * runnable; when it runs it calls onSearchOpen or onSearchClose, which hide or restore the
 * toolbar's children, add or remove the container, and notify the listener. Adding and removing
 * the container runs a LayoutTransition whose listener cross-fades the toolbar background to the
 * theme primary color and back. The container is inflated lazily, and mode and queries survive
 * through saveInstanceState and restoreInstanceState.
 */
package amazon.fluid.util;

import amazon.fluid.R;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.Map;

public class ToolbarSearchManager {
	
	public static enum SearchState {
		OPEN,
		CLOSED
	}
	
	public static interface OnSearchStateChangedListener {
		public void onSearchStateChanged(SearchState state);
	}
	
	private static final String INSTANCE_SEARCH_MODE_ACTIVATED = "f_isSearchModeActivated";
	private static final String INSTANCE_SEARCH_VIEW_QUERY = "f_searchViewQuery";
	private static final String INSTANCE_SEARCH_VIEW_SAVED_QUERY = "f_searchViewSavedQuery";
	private static final int KEYBOARD_DISMISS_POST_DELAY = 250;
	
	private OnSearchStateChangedListener mOnSearchStateChangedListener;
	private ViewGroup mSearchContainer;
	private SearchView mSearchView;
	private CharSequence mPreviousQuery;
	private boolean mSearchModeActivated;
	private View mSearchBackButton;
	private Drawable mSearchModeBackground;
	private TransitionDrawable mAnimatedToolbarBackground;
	private LayoutTransition mLayoutTransition;
	/**
	 * Holds only children that were not VISIBLE when search opened, so onSearchClose can restore
	 * GONE or INVISIBLE; children absent from it become VISIBLE again.
	 */
	private final Map<View, Integer> mVisibilityMap = new HashMap<View, Integer>();
	private final Toolbar mToolbar;

	/*
	 * Animate the background of the toolbar in sync with the layout transition.
	 */
	private final LayoutTransition.TransitionListener mTransitionListener = new LayoutTransition.TransitionListener() {
		public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
			// Only the search container's own appearing or disappearing drives the background,
			// running the cross-fade forward or in reverse over the layout animation's duration.
			switch(transitionType) {
			case LayoutTransition.APPEARING:
				if(view == mSearchContainer)
					mAnimatedToolbarBackground.startTransition((int) mLayoutTransition.getDuration(transitionType));
				break;
			case LayoutTransition.DISAPPEARING:
				if(view == mSearchContainer)
					mAnimatedToolbarBackground.reverseTransition((int) mLayoutTransition.getDuration(transitionType));
				break;
			}
		}
		public void endTransition(LayoutTransition transition, final ViewGroup container, View view, int transitionType) {
			switch(transitionType) {
			case LayoutTransition.APPEARING:
				// Once no animation of the transition is still running: after closing, the
				// transition is removed in a posted runnable so later toolbar changes are not
				// animated; after opening, focus goes to the search text field and the back button
				// reports changed content to accessibility services.
				if(!isSearchModeActivated() && !transition.isRunning())
					container.post(new Runnable() {
						@Override
						public void run() {
							mToolbar.setLayoutTransition(null);
						}
					});
				else if(isSearchModeActivated() && !transition.isRunning())
					container.post(new Runnable() {
						@Override
						public void run() {
							mSearchBackButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
							mSearchView.findViewById(R.id.search_src_text).requestFocus();
						}
					});
				break;
			}
		}
	};

	/* 
	 * Fired when pressing the back button of the search container, used to leave search mode.
	 */
	private final View.OnClickListener mSearchCloseClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			stopSearchMode();
		}
	};

	/* 
	 * Used to fire the OnSearchStateChangedListener, and to dismiss the IME when leaving our Search Mode.
	 */
	private final Runnable mFireOnModeChange = new Runnable() {
		public void run() {
			// The flag is read when this runs, not when posted, so a start followed by a stop
			// before it runs ends in a single close. The keyboard is hidden before the toolbar
			// content is restored.
			if(mSearchModeActivated)
				onSearchOpen();
			else {
				final Context context = mSearchBackButton.getContext();
				final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				
				imm.hideSoftInputFromWindow(mSearchBackButton.getWindowToken(), 0);
				onSearchClose();
			}
		}
	};

	public ToolbarSearchManager(Toolbar toolbar) {
		mToolbar = toolbar;
	}

	private void setupSearchContainer() {
		// Builds the container once; each public method that touches mSearchView calls this first.
		// The toolbar is passed only for layout params; onSearchOpen attaches the container.
		if(mSearchContainer == null) {
			final Context context = mToolbar.getContext();

			mSearchContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.f_toolbar_search_container, mToolbar, false);
			mSearchView = (SearchView) mSearchContainer.findViewById(R.id.search_view);
			mSearchView.setIconifiedByDefault(false);
			mSearchBackButton = mSearchContainer.findViewById(R.id.search_back_button);
			mSearchBackButton.setOnClickListener(mSearchCloseClickListener);

			// The search-mode color is fixed here from the theme current at first use.
			mSearchModeBackground = new ColorDrawable(getThemePrimaryColor(context));

			mLayoutTransition = new LayoutTransition();
			mLayoutTransition.addTransitionListener(mTransitionListener);
		}
	}

	public void startSearchMode() {
		setupSearchContainer();
		
		if(!mSearchModeActivated) {
			mSearchModeActivated = true;

			// An empty query is refilled with the text saved by the last stopSearchMode.
			if(TextUtils.isEmpty(mSearchView.getQuery()))
				mSearchView.setQuery(mPreviousQuery, false);

			// Removing a pending post first keeps at most one mode change queued.
			mToolbar.removeCallbacks(mFireOnModeChange);
			mToolbar.post(mFireOnModeChange);
		}
	}

	public void stopSearchMode() {
		setupSearchContainer();
		
		if(mSearchModeActivated) {
			mSearchModeActivated = false;
			// Saved because onSearchClose clears the SearchView, so reopening can restore the
			// text.
			mPreviousQuery = mSearchView.getQuery();

			mToolbar.removeCallbacks(mFireOnModeChange);
			mToolbar.post(mFireOnModeChange);
		}
	}

	public boolean isSearchModeActivated() {
		return mSearchModeActivated;
	}
	
	public SearchView getSearchView() {
		setupSearchContainer();
		return mSearchView;
	}

	public void saveInstanceState(Bundle outState) {
		setupSearchContainer();
		
		outState.putBoolean(INSTANCE_SEARCH_MODE_ACTIVATED, isSearchModeActivated());
		outState.putCharSequence(INSTANCE_SEARCH_VIEW_QUERY, mSearchView.getQuery());
		outState.putCharSequence(INSTANCE_SEARCH_VIEW_SAVED_QUERY, mPreviousQuery);
	}

	public void restoreInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState == null)
			return;
		
		setupSearchContainer();

		// The open itself is posted and happens after this method returns; the queries read next
		// overwrite the one startSearchMode just set.
		if(savedInstanceState.getBoolean(INSTANCE_SEARCH_MODE_ACTIVATED, false))
			startSearchMode();

		mPreviousQuery = savedInstanceState.getCharSequence(INSTANCE_SEARCH_VIEW_SAVED_QUERY);
		CharSequence searchViewQuery = savedInstanceState.getCharSequence(INSTANCE_SEARCH_VIEW_QUERY);
		mSearchView.setQuery(searchViewQuery, false);
	}

	public void setOnSearchStateChangedListener(OnSearchStateChangedListener listener) {
		mOnSearchStateChangedListener = listener;
	}

	/**
	 * Returns true when the press closed search, so the caller can skip its own back handling.
	 */
	public boolean onBackPressed() {
		if(isSearchModeActivated()) {
			stopSearchMode();
			return true;
		}
		return false;
	}

	private void onSearchOpen() {
		// The background must already be the TransitionDrawable when the container is added, since
		// adding it fires the listener that starts the cross-fade.
		updateToolbarBackground();

		// Installed only now so hiding the children and adding the container animate; the listener
		// clears it after closing.
		mToolbar.setLayoutTransition(mLayoutTransition);

		int childCount = mToolbar.getChildCount();
		for(int i = 0; i < childCount; i++) {
			View child = mToolbar.getChildAt(i);
			int visibility = child.getVisibility();
			// Hides the ripple drawables of the child and all its descendants before the child is
			// hidden.
			resetRipple(child);
			if(visibility != View.VISIBLE)
				mVisibilityMap.put(child, visibility);
			child.setVisibility(View.GONE);
		}
		mToolbar.addView(mSearchContainer);
		mSearchView.setIconified(false);
		
		if(mOnSearchStateChangedListener != null)
			mOnSearchStateChangedListener.onSearchStateChanged(SearchState.OPEN);
	}
	
	private void resetRipple(View view) {
		resetRippleOnView(view);
		if(view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			int childCount = viewGroup.getChildCount();
			for (int i = 0; i < childCount; i++) {
				resetRipple(viewGroup.getChildAt(i));
			}
		}
	}
	
	private void resetRippleOnView(View view) {
		Drawable viewDrawable = view.getBackground();
		// setVisible(false, false) hides the drawable without restarting its animation.
		if(viewDrawable instanceof RippleDrawable) {
			((RippleDrawable) viewDrawable).setVisible(false, false);
		}
	}

	private void onSearchClose() {
		// Removing the container fires DISAPPEARING, which reverses the background fade.
		mToolbar.removeView(mSearchContainer);
		int childCount = mToolbar.getChildCount();
		for(int i = 0; i < childCount; i++) {
			View child = mToolbar.getChildAt(i);
			Integer visibility = mVisibilityMap.get(child);
			if(visibility != null)
				child.setVisibility(visibility);
			else
				child.setVisibility(View.VISIBLE);
		}
		mVisibilityMap.clear();
		mSearchView.setQuery(null, false);
		
		if(mOnSearchStateChangedListener != null)
			mOnSearchStateChangedListener.onSearchStateChanged(SearchState.CLOSED);
	}

	private void updateToolbarBackground() {
		Drawable toolbarBackground = mToolbar.getBackground();
		// A new TransitionDrawable is built the first time and whenever the toolbar background has
		// since been replaced; otherwise the existing one is reused so reverse and restart act on
		// one drawable. A null background becomes transparent so the fade has a start layer.
		if(mAnimatedToolbarBackground == null || mAnimatedToolbarBackground != toolbarBackground) {
			toolbarBackground = (toolbarBackground == null)
					? new ColorDrawable(Color.TRANSPARENT)
			: toolbarBackground;

			mAnimatedToolbarBackground = new TransitionDrawable(new Drawable[]{toolbarBackground, mSearchModeBackground});
			
			BackgroundUtil.setBackground(mToolbar, mAnimatedToolbarBackground);
		}
	}

	private int getThemePrimaryColor(Context context) {
		Resources resources = context.getResources();

		TypedValue typedValue = new TypedValue(); 
		Resources.Theme theme = context.getTheme(); 
		theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);

		// Uses the theme value only when colorPrimary resolves to a literal color; any other
		// result falls back to f_primary_light.
		return typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
				&& typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT
				? typedValue.data
						: resources.getColor(R.color.f_primary_light);
	}
}
