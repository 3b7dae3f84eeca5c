package amazon.fluid.util;

import android.animation.Animator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashMap;

public final class ListAnimationUtil {

    private static final int MOVE_DURATION = 350;

    private ListAnimationUtil() {
        // Util class.
    }

    /**
     * Animate the ListView when removing an item, to make the items move up or down in a pleasing way.
     *
     * @param listView the ListView containing the list of items
     * @param removeView the item view to be removed
     * @throws IllegalArgumentException when the list or item view is null, the ListView has a null adapter, there is
     *             an adapter set that does not implement RemoveItemAdapter, or the adapter does not have stable ids.
     */
    public static void animateRemoveItem(final ListView listView, final View removeView)
            throws IllegalArgumentException {
        // Tops before removal, keyed by stable item id, so each row can be matched to its new view
        // after positions shift.
        final HashMap<Long, Integer> itemIdTopMap = new HashMap<Long, Integer>();
        // Counts this removal's running row animations. The list is re-enabled, and the removed
        // view released, only when the count returns to zero.
        final int[] numAnimations = new int[1];

        if (listView == null || removeView == null) {
            throw new IllegalArgumentException("Cannot remove item with a null list or item view.");
        }
        final ListAdapter adapter = listView.getAdapter();
        if (!(adapter instanceof RemoveItemAdapter)) {
            throw new IllegalArgumentException(
                    "Adapter set on ListView must implement the RemoveItemAdapter interface.");
        }
        // Without stable ids, an id taken before removal could name a different row afterwards,
        // and rows would animate from the wrong place.
        if (!adapter.hasStableIds()) {
            throw new IllegalArgumentException("Adapter set on ListView must have stable IDs");
        }

        // Save the current list of visible rows
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int removePosition = -1;
        // The removed view is matched by identity. It is left out of the map and its position is
        // recorded instead.
        for (int i = 0, k = listView.getChildCount(); i < k; ++i) {
            View child = listView.getChildAt(i);
            if (child != removeView) {
                itemIdTopMap.put(adapter.getItemId(firstVisiblePosition + i), child.getTop());
            } else {
                removePosition = firstVisiblePosition + i;
            }
        }

        // Remove the item
        boolean removeCancelled = false;
        RemoveItemAdapter customAdapter = ((RemoveItemAdapter) adapter);
        // Only a removal of a visible child is animated. Otherwise the item is still removed from
        // the adapter, but the method returns before animating.
        if (removePosition >= 0) {
            customAdapter.remove(removePosition);
        } else {
            removePosition = listView.getPositionForView(removeView);
            customAdapter.remove(removePosition);
            removeCancelled = true;
        }

        // If the removed view was not among the visible children, there is no re-layout animation to run.
        if (removeCancelled) {
            return;
        }

        // Mark the view being removed as transient so it is kept around while the remaining rows animate.
        updateViewHasTransientState(removeView, true);

        // After the item has been removed and the list redrawn, add an observer so when the redraw has completed and
        // it's come time to draw the new list of items, we can run an animation to shift them to their new position
        // from where they used to be.
        final ViewTreeObserver observer = listView.getViewTreeObserver();
        // A dead observer cannot take listeners, so the transient state is dropped at once
        // instead.
        if (observer.isAlive()) {

            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                public boolean onPreDraw() {
                    if (observer.isAlive()) {
                        // Removed on the first pre-draw, so the animation setup runs once for this
                        // removal.
                        observer.removeOnPreDrawListener(this);
                    }

                    // No children left, so no animations will run
                    if (listView.getChildCount() == 0) {
                        updateViewHasTransientState(removeView, false);
                    }

                    // Calculate difference between the old remaining item positions and their new positions
                    // after deleting the item, and set up a translation from the old position
                    int firstVisiblePosition = listView.getFirstVisiblePosition();
                    for (int i = 0, k = listView.getChildCount(); i < k; ++i) {
                        final View child = listView.getChildAt(i);
                        final long itemId = adapter.getItemId(firstVisiblePosition + i);
                        final Integer startTop = itemIdTopMap.get(itemId);
                        final int newTop = child.getTop();
                        // One listener per child, so each view's transient state is tracked on its
                        // own.
                        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

                            // Whenever any animation is started, count it as in progress, disable the list, and
                            // mark this view as transient. Only re-enable the list and remove the transient states
                            // on the views once all animations are finished.
                            @Override
                            public void onAnimationStart(Animator animation) {
                                processAnimationStart();
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                processAnimationDone();
                            }

                            public void processAnimationDone() {
                                updateViewHasTransientState(child, false);

                                --numAnimations[0];
                                if (numAnimations[0] == 0) {
                                    listView.setEnabled(true);
                                    updateViewHasTransientState(removeView, false);
                                }
                            }

                            public void processAnimationStart() {
                                updateViewHasTransientState(child, true);

                                // Only the transition from zero to one running animation disables
                                // the list.
                                if (numAnimations[0] == 0) {
                                    listView.setEnabled(false);
                                }

                                ++numAnimations[0];
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        };

                        // If we had a previous top and it's different than the current top, then do a translation
                        if (startTop != null) {
                            // Unboxes startTop. For example, a row at old top 300 now laid out at
                            // 200 is drawn 100px lower and slides up to 0.
                            if (startTop != newTop) {
                                child.setTranslationY(startTop - newTop);
                                child.animate()
                                        .setDuration(MOVE_DURATION)
                                        .translationY(0)
                                        .setListener(animatorListener)
                                        .start();
                            }
                        } else {
                            // A row with no recorded top just scrolled into view. It slides in
                            // from one row height plus the divider below, or from above when it is
                            // the first child: 100px plus a 2px divider gives 102 or -102.
                            int delta = child.getHeight() + listView.getDividerHeight();
                            if (i <= 0) {
                                delta = -delta;
                            }
                            int startY = newTop + delta;
                            child.setTranslationY(startY - newTop);
                            child.animate()
                                    .setDuration(MOVE_DURATION)
                                    .translationY(0)
                                    .setListener(animatorListener)
                                    .start();
                        }
                    }
                    // Rows are left but none moved, so no animation will release the removed view.
                    if (numAnimations[0] == 0 && listView.getChildCount() > 0) {
                        updateViewHasTransientState(removeView, false);
                    }
                    // The saved tops are only valid for this single removal.
                    itemIdTopMap.clear();
                    // Returning true lets this frame draw with the starting translations already
                    // set.
                    return true;
                }
            });

            // There won't actually be an animation, so clear the transient state
        } else {
            updateViewHasTransientState(removeView, false);
        }
    }

    private static void updateViewHasTransientState(View view, boolean hasTransientState) {
        view.setHasTransientState(hasTransientState);
    }

    /**
     * The interface which the adapter set on the ListView should implement in order to support animated item removal.
     */
    public interface RemoveItemAdapter {
        /**
         * Remove the item at given position
         *
         * @param position the adapter position of the item to remove
         */
        void remove(int position);
    }
}
