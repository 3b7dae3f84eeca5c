package amazon.fluid.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

abstract class SwipeDelegate {
    protected final static boolean DEBUG = false;
    private static final String LOG_TAG = SwipeDelegate.class.getName();

    protected final static int NO_TRANSLATION = 0;
    protected final static int PIXELS_PER_SECOND = 1000;

    protected final SwipeListener mSwipeListener;

    protected SwipeDelegate(SwipeListener swipeListener) {
        mSwipeListener = swipeListener;
    }

    /** Uses the previous row vs. the touched row to determine if a new swipe invocation should be started or not */
    public boolean initializeNewSwipe(View previousView, View touchedView, MotionEvent ev) {
        if (DEBUG) Log.d(LOG_TAG, "initializeNewSwipe: previous=" + previousView + ", touched=" + touchedView);

        // Only a change from one existing view to another resets state. A null previous view means
        // no earlier swipe, and the same view keeps its swipe going.
        if (previousView != null && previousView != touchedView) {
            touchedViewChanged();
            return true;
        }

        return false;
    }

    public abstract SwipeLayoutDelegate createLayoutDelegate();

    /**
     * Returns the open position that a user-fling would take the view to.
     * @param swipeState the swipe state that the view will be flung open to
     * @return the number of pixels the view needs to translate from closed position to be at its open position.
     */
    protected abstract int getOpenPositionForSwipe(SwipeListener.SwipeState swipeState);

    /**
     * Returns the closed position that a user-fling would take the view to.
     * @param swipeState the swipe state that the view will be flung closed from
     * @return the number of pixels the view needs to translate from closed position to be at its closed position.
     */
    protected int getClosedPositionForSwipe(SwipeListener.SwipeState swipeState) {
        // Unless overridden, closing always returns the view to zero translation.
        return NO_TRANSLATION;
    }

    public boolean shouldSwipe(MotionEvent ev) { return true; }

    /** Initiates the swipe of the given view by the given amount in pixels. @param dX The change in pixels since the last MOVE event. */
    public void swipe(float dX) {
        // Moves are dropped while the listener has no view, so swipeView implementations can rely
        // on a non-null view.
        if (mSwipeListener.getView() != null) {
            swipeView(dX);
        }
    }

    /** Does the actual work of swiping the view. */
    public abstract void swipeView(float dX);

    public void resetDelegateState() {
        // do nothing in the base class.
    }

    /** Whether the swipe state should be reassessed. */
    public abstract boolean shouldReassessSwipeState();

    /**
     * The base class finishes whenever the listener reports a swipe in progress, and ignores the
     * touched view and event.
     */
    public boolean shouldFinishSwipe(View touchedView, MotionEvent ev) {
        return mSwipeListener.isSwiping();
    }

    public abstract void finishSwipe(MotionEvent ev);

    protected void callSwipeEnd() {
        SwipeListener.SwipeState swipeState = mSwipeListener.getSwipeState();
        SwipeStrategy strategy = mSwipeListener.getStrategyForSwipe(swipeState);
        // onEnd is skipped without error when the current state has no strategy or the strategy
        // has no listener.
        if (strategy != null) {
            SwipeStrategy.SwipeListener swipeListener = strategy.getSwipeListener();
            if (swipeListener != null) {
                if (DEBUG) Log.d(LOG_TAG, "Calling onEnd()");
                swipeListener.onEnd();
            }
        }
    }

    /** Called to reset internal state when the swipe is started on a new view. */
    protected void touchedViewChanged() {
        if (DEBUG) Log.d(LOG_TAG, "touchedViewChanged: old touched row != new touched row, resetting.");
        mSwipeListener.resetState();
    }

    /**
     * Determines whether or not a leave behind is allowed to be ejected from the left of the item, e.g. an item shifted
     * to the right. A specific implementation of delegate can add some intelligence here.
     */
    public abstract boolean isSwipeValidLeftToRight();
    
    /**
     * Determines whether or not a leave behind is allowed to be ejected from the right of the item, e.g. an item shifted to the left.  A specific implementation of delegate can
     * add some intelligence around here.
     */
    public abstract boolean isSwipeValidRightToLeft();

    /* package */ boolean isStartViewVisible() {
        // Only GONE counts as hidden. An INVISIBLE start view still counts as visible, since it
        // keeps its layout space.
        return mSwipeListener.getStartView() != null && mSwipeListener.getStartView().getVisibility() != View.GONE;
    }
    /* package */ boolean isEndViewVisible() {
        return mSwipeListener.getEndView() != null && mSwipeListener.getEndView().getVisibility() != View.GONE;
    }

    protected static class AnimationListenerAdapter extends AnimatorListenerAdapter {
        protected boolean mCancelled;
        @Override
        public void onAnimationStart(Animator animator) {
            super.onAnimationStart(animator);
            if (DEBUG)
                Log.d(LOG_TAG, "onAnimationStart");
            mCancelled = false;
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            super.onAnimationCancel(animator);
            if (DEBUG)
                Log.d(LOG_TAG, "onAnimationCancel");
            mCancelled = true;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            if (DEBUG)
                Log.d(LOG_TAG, "onAnimationEnd");
            // A cancelled animation also gets an end callback, so this clears mCancelled again.
            // Subclasses must read mCancelled before calling super.onAnimationEnd.
            mCancelled = false;
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            super.onAnimationRepeat(animator);
            if (DEBUG)
                Log.d(LOG_TAG, "onAnimationRepeat");
        }

        @Override
        public void onAnimationResume(Animator animator) {
            super.onAnimationResume(animator);
            if (DEBUG) Log.d(LOG_TAG, "onAnimationResume");
        }

        @Override
        public void onAnimationPause(Animator animator) {
            super.onAnimationPause(animator);
            if (DEBUG) Log.d(LOG_TAG, "onAnimationPause");
        }
    }

    /** Bundle of information for performing a fling operation. */
    protected static class FlingContext {
        private final boolean mOpeningFling;
        private final boolean mClosingFling;

        public FlingContext(float velocityX, float flingVelocity, SwipeListener.SwipeState swipeState) {
            float absFlingVelocity = Math.abs(velocityX);
            // A fling needs a speed strictly above flingVelocity. A leftward (negative) fling
            // opens a RIGHT swipe and closes any other state, and a rightward fling opens a LEFT
            // swipe. For example, with flingVelocity 1000, velocityX -1500 on RIGHT is opening,
            // -1500 on LEFT is closing, and ±800 is neither.
            if (absFlingVelocity > flingVelocity) {
                if (velocityX < 0) {
                    mOpeningFling = (swipeState == SwipeListener.SwipeState.RIGHT);
                    mClosingFling = !mOpeningFling;
                } else {
                    mOpeningFling = swipeState == SwipeListener.SwipeState.LEFT;
                    mClosingFling = !mOpeningFling;
                }
            } else {
                mOpeningFling = mClosingFling = false;
            }
        }

        public boolean isClosingFling() {
            return mClosingFling;
        }

        public boolean isOpeningFling() {
            return mOpeningFling;
        }
    }
}
