/*
 * Handles swipes where moving past a threshold, or flinging, fires one action. While the finger
 * moves, swipeView has the current animator follow it for LEFT or RIGHT swipes and hides the
 * swiping views otherwise. On release, finishSwipe measures distance and velocity; a qualifying
 * swipe animates fully open, then snaps back closed and fires the first action's listener, while
 * any other swipe just snaps closed. All gesture state is read through mSwipeListener.
 */
package amazon.fluid.widget;

import android.animation.Animator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

class SwipeActionDelegate extends SwipeDelegate {
    private static final boolean DEBUG = false;
    private static final String LOG_TAG = SwipeActionDelegate.class.getName();

    SwipeActionDelegate(SwipeListener swipeListener) {
        super(swipeListener);
    }

    @Override
    public void swipeView(float deltaX) {
        if (DEBUG) {
            Log.d(LOG_TAG, "swiping view by: " + deltaX);
        }

        final SwipeListener.SwipeState swipeState = mSwipeListener.getSwipeState();
        switch (swipeState) {
            case LEFT:
            case RIGHT:
                final SwipeVisualUpdater animator = mSwipeListener.getCurrentAnimator();
                if (animator != null) {
                    animator.translateTo(
                            deltaX,
                            swipeState);
                }
                break;
            // Any state other than LEFT or RIGHT means there is no side to reveal.
            default:
                mSwipeListener.hideSwipingViews();
                break;
        }
    }

    @Override
    public void finishSwipe(MotionEvent ev) {
        View viewOnUp = mSwipeListener.getView();
        // Nothing to finish when no swipe is in progress or the swiped view is already gone.
        if (!mSwipeListener.isSwiping() || viewOnUp == null) {
            return;
        }

        SwipeListener.SwipeState swipeState = mSwipeListener.getSwipeState();

        SwipeStrategy currentSwipe = mSwipeListener.getStrategyForSwipe(swipeState);
        if (currentSwipe == null) {
            return;
        }

        VelocityTracker velocityTracker = mSwipeListener.getVelocity();
        // Velocity is computed in pixels per second so it can be compared with the minimum fling
        // velocity.
        velocityTracker.computeCurrentVelocity(PIXELS_PER_SECOND);

        // Distance is measured from the down position, e.g. with a threshold of 100 px, releasing
        // 150 px left of the down point gives |-150| > 100, which meets it.
        float deltaX = ev.getX() - mSwipeListener.getDownX();
        float threshold = mSwipeListener.getSwipeThreshold(viewOnUp);
        boolean meetsActionThreshold = Math.abs(deltaX) > threshold;

        final float velocityX = velocityTracker.getXVelocity();
        final FlingContext flingContext = new FlingContext(
                velocityX,
                mSwipeListener.getMinFlingVelocity(),
                swipeState);

        // A fling back toward closed wins over both distance and an opening fling.
        boolean closingFling = flingContext.isClosingFling();
        boolean openingFling = flingContext.isOpeningFling();

        final SwipeVisualUpdater animatorOnUp = mSwipeListener.getCurrentAnimator();
        final SwipeListener.SwipeState swipeStateOnUp = swipeState;
        final SwipeStrategy swipeOnUp = currentSwipe;
        final View viewCopyOnUp = viewOnUp;

        // Only the first action's listener is used, so the strategy must supply at least one
        // action.
        final SwipeAction.SwipeActionListener listenerOnUp = ((SwipeAction)swipeOnUp.getActions().get(0)).getSwipeActionListener();

        animatorOnUp.setVelocity(velocityX);
        if ((meetsActionThreshold || openingFling) && !closingFling) {
            if (DEBUG) {
                Log.d(LOG_TAG, "meetsActionThreshold: " + meetsActionThreshold + ", openingFling: " + openingFling + ", closingFling: " + closingFling);
            }
            // The callback waits for the open animation to end; if it was cancelled, the view
            // neither snaps back nor fires the action.
            animatorOnUp.setAnimatorListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!mCancelled) {
                        animatorOnUp.setAnimatorListener(null);
                        animatorOnUp.setVelocity(velocityX);
                        animatorOnUp.animateTranslateTo(
                                getClosedPositionForSwipe(swipeStateOnUp),
                                swipeStateOnUp);

                        // Handle callbacks synchronously
                        callSwipeEnd();

                        if (listenerOnUp != null) {
                            listenerOnUp.onAction(viewCopyOnUp);
                        }
                    }
                    super.onAnimationEnd(animation);
                }
            });
            animatorOnUp.animateTranslateTo(
                    getOpenPositionForSwipe(swipeState),
                    swipeState);
        } else {
            // Short or closing swipes return to closed without firing any action.
            animatorOnUp.animateTranslateTo(
                    getClosedPositionForSwipe(swipeState),
                    swipeState);
        }
    }

    @Override
    public SwipeLayoutDelegate createLayoutDelegate() {
        return ActionSwipeLayoutDelegate.getInstance();
    }

    @Override
    protected int getOpenPositionForSwipe(SwipeListener.SwipeState swipeState) {
        final View contentView = mSwipeListener.getContentView();
        // For a content view 300 px wide, LEFT opens to 300, RIGHT to -300, and any other state
        // stays at 0.
        switch (swipeState) {
            case LEFT:
                return contentView.getWidth();
            case RIGHT:
                return -contentView.getWidth();
            default:
                return 0;
        }
    }

    @Override
    public boolean isSwipeValidLeftToRight() {
        return false;
    }

    @Override
    public boolean isSwipeValidRightToLeft() {
        return false;
    }

    @Override
    public boolean shouldReassessSwipeState() {
        return true;
    }
}
