/*
 * Connects a scrolling list to a HidableViewController so the hidable view can follow the list.
 * Once a container is set, one listener forwards each vertical scroll delta to the controller and
 * the other forwards scroll-state changes. adjustScrollPosition lines the first child up with the
 * hidable view's visible height using a smooth scroll, and raises a flag so the scroll callback
 * that scroll produces is not fed back. Detaching is a separate step: onScrollingContainerRemoved
 * removes both listeners from the list it is given.
 */
package amazon.fluid.widget;

import android.view.View;
import android.widget.AbsListView;

class AbsListViewHidableViewDelegate<CONTAINER extends AbsListView & ObservableAbsListView> {

    private HidableViewController mHidableViewController;
    /**
     * Set by scrollBy so that exactly one following onScrollChanged callback, the one caused by
     * the delegate's own scroll, is dropped.
     */
    private boolean mIgnoreNextScroll;
    private CONTAINER mObservableAbsListView;
    private final ListViewListener mListener = new ListViewListener();
    private final ListViewStateListener mStateListener = new ListViewStateListener();

    public AbsListViewHidableViewDelegate(HidableViewController hidableViewController) {
        mHidableViewController = hidableViewController;
    }

    public void onSetScrollingContainer(final CONTAINER listView) {
        // Stored even when null, so a null argument clears the container and later
        // adjustScrollPosition calls return early.
        mObservableAbsListView = listView;

        if (mObservableAbsListView == null) {
            return;
        }

        mObservableAbsListView.addScrollChangeListener(mListener);
        mObservableAbsListView.addScrollStateChangeListener(mStateListener);
    }

    public void onScrollingContainerRemoved(final CONTAINER listView) {
        if (listView == null) {
            return;
        }

        // mObservableAbsListView is left as it was; only the listeners are detached.
        listView.removeScrollChangeListener(mListener);
        listView.removeScrollStateChangeListener(mStateListener);
    }

    public void adjustScrollPosition() {
        if (mObservableAbsListView == null)
            return;

        // Only adjusts while adapter position 0 is the first visible row.
        if (mObservableAbsListView.getFirstVisiblePosition() != 0) {
            // either it's already at an end or we've moved to a scroll position where it doesn't need to be
            // adjusted anyway.
            return;
        }

        View first = mObservableAbsListView.getChildAt(0);
        if (first != null) {
            // Scroll so the first child's top lines up with the visible height of the hidable view.
            int topOfView = first.getTop();
            int maxHeight = mHidableViewController.getHidableViewVisibleHeight();
            if (topOfView != maxHeight) {
                // Example: first child top 40, visible height 100 gives -60, and a negative
                // distance moves the content down so the child's top ends at 100.
                int scroll = topOfView - maxHeight;
                scrollBy(scroll);
            }
        }
    }

    private void scrollBy(int amount) {
        if (mObservableAbsListView == null)
            return;
        mIgnoreNextScroll = true;
        // A duration of 0 makes the scroll happen at once.
        mObservableAbsListView.smoothScrollBy(amount, 0);
    }

    private class ListViewStateListener implements ScrollStateChangeListener {

        @Override
        public void onScrollStateChanged(int scrollState) {
            // The controller snaps into place only when the list goes idle and mSnapToPlace is
            // set; any other state cancels its animators and re-applies a zero delta.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                    mHidableViewController.mSnapToPlace) {

                mHidableViewController.finishScroll();
            } else {
                mHidableViewController.cancelAnimators();
                mHidableViewController.onScrollBy(0);
            }
        }
    }

    private class ListViewListener implements ScrollChangeListener {

        @Override
        public void onScrollChanged(int dx, int dy) {
            if (mIgnoreNextScroll) {
                mIgnoreNextScroll = false;
                return;
            }

            mHidableViewController.onScrollBy(dy);
        }
    }
}
