/*
 * Slides a content view sideways and shows a start or end view behind it, clipping the shown view
 * and each of its descendants to the strip the content has uncovered. translateTo applies a
 * position at once, while animateTranslateTo animates from the content's current translation to a
 * target over a duration from calculateDuration. A LEFT state goes to swipeStartView and any other
 * state to swipeEndView, and the view that is not shown is set to GONE. Each new move cancels the
 * running animator, and reset also clears velocity and listener.
 */
package amazon.fluid.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

class SwipeVisualUpdater {

    private static final String LOG_TAG = SwipeVisualUpdater.class.getName();
    private static final boolean DEBUG = false;

    private static final float VELOCITY_FACTOR = 1000.0f;

    private static final boolean FORCE_WIDTH_MANIPULATION = false;

    /**
     * Scratch rectangles in window coordinates, reused on every clip pass: this one holds the
     * uncovered strip, and mTempRect holds each visited view's bounds.
     */
    private final Rect mGlobalClipRect = new Rect();
    private final Rect mTempRect = new Rect();

    private final View mContentView;
    private View mStartView;
    private View mEndView;
    private ValueAnimator mValueAnimator;
    /**
     * Added to every animator this class starts, until reset clears it.
     */
    private Animator.AnimatorListener mAnimatorListener;

    private final int mDuration;
    /**
     * Stays 0 until setVelocity is called, and 0 makes calculateDuration use the fixed duration.
     */
    private float mVelocity;

    protected SwipeVisualUpdater(int duration, View content) {
        if (content == null) {
            throw new IllegalArgumentException("Cannot have null content view");
        }
        mDuration = duration;
        mContentView = content;
    }

    /**
     * Sets the {@link View} that should be displayed when user swipes right
     * @param view - the {@link View} to be displayed on right end swipe
     */
    void setStartView(View view) {
        mStartView = view;
    }

    /**
     * Sets the {@link View} that should be displayed when user swipes left
     * @param view - the {@link View} to be displayed on left end swipe
     */
    void setEndView(View view) {
        mEndView = view;
    }

    /**
     * Animate the translation of the view to desired position
     * @param newTranslateX - the translation to animate to
     * @param state - The current state of the swipe
     */
    void animateTranslateTo(final float newTranslateX, final SwipeListener.SwipeState state) {
        if (mValueAnimator != null) {
            if (DEBUG) {
                Log.d(LOG_TAG, "animateTranslateTo: cancel animation");
            }
            // Cancelling stops the old updates from fighting the new animation.
            mValueAnimator.cancel();
        }

        // take current offset instead of 'drag'ed offset to avoid jump
        // due to manual swipe event and animation mismatch the position.
        final float initialTranslate = mContentView.getTranslationX();
        // The offset is measured from where the content actually is, so a move that starts
        // mid-animation continues from that point.
        final float translateDiff = newTranslateX - initialTranslate;

        int duration = calculateDuration(newTranslateX);

        if (DEBUG) {
            Log.d(LOG_TAG, "animateTranslateTo(" + newTranslateX + "): oldValueAnim: " +
                            mValueAnimator + ", state: " + state + ", velocity: "
                            + mVelocity + ", duration: " + mDuration + ", initx: "
                            + initialTranslate + ", listener: " + mAnimatorListener);
        }

        // Animates a 0 to 1 fraction, not pixels, so the listener below can interpolate from the
        // start and difference captured here.
        mValueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float animationOffset = (float) animation.getAnimatedValue();
                // With the content at 100 and a target of 400, a fraction of 0.5 gives 100 + 0.5 *
                // 300 = 250.
                final float newTranslateX = initialTranslate + animationOffset * translateDiff;
                if (state == SwipeListener.SwipeState.LEFT) {
                    swipeStartView(newTranslateX);
                } else {
                    swipeEndView(newTranslateX);
                }
            }
        });

        if (mAnimatorListener != null) {
            mValueAnimator.addListener(mAnimatorListener);
        }

        mValueAnimator.start();
    }

    /**
     * Update the translation of the view
     * @param newTranslateX - the translation to animate to
     * @param state - The current state of the swipe
     */
    void translateTo(float newTranslateX, final SwipeListener.SwipeState state) {
        if (mValueAnimator != null) {
            if (DEBUG) {
                Log.d(LOG_TAG, "translateTo: cancel animation");
            }
            mValueAnimator.cancel();
        }

        if (DEBUG) {
            Log.d(LOG_TAG, "translateTo(" + newTranslateX + "):, state: " + state + ", velocity: "
                    + mVelocity + ", duration: " + mDuration);
        }

        if (state == SwipeListener.SwipeState.LEFT) {
            swipeStartView(newTranslateX);
        } else {
            swipeEndView(newTranslateX);
        }
    }

    void swipeStartView(float distance) {
        mContentView.setTranslationX(distance);

        if (mStartView != null) {
            mStartView.setVisibility(View.VISIBLE);
            updateClipBounds(mStartView, distance);
        }
        if (mEndView != null) {
            mEndView.setVisibility(View.GONE);
        }
    }

    void swipeEndView(float distance) {
        mContentView.setTranslationX(distance);

        if (mEndView != null) {
            mEndView.setVisibility(View.VISIBLE);
            updateClipBounds(mEndView, distance);
        }

        if (mStartView != null) {
            mStartView.setVisibility(View.GONE);
        }
    }

    private void updateClipBounds(View view, float distance) {
        // The sign of the translation is dropped and the fraction is truncated, so 300.7 and
        // -300.7 both reveal a 300 pixel strip.
        int cappedDistance = (int)Math.abs(distance);

        view.getGlobalVisibleRect(mGlobalClipRect);

        final boolean fromLeft = (view == mStartView);

        if (fromLeft) {
            // A start view is uncovered from its left edge: a view spanning 0 to 1080 with a
            // distance of 300 keeps only 0 to 300.
            mGlobalClipRect.right = mGlobalClipRect.left + cappedDistance;
        } else {
            mGlobalClipRect.left = mGlobalClipRect.right - cappedDistance;
        }

        recursiveUpdateClipBounds(view, fromLeft);
    }

    /**
     * Visits the view and then each descendant, showing each view whose window bounds overlap the
     * uncovered strip and hiding the others.
     */
    private void recursiveUpdateClipBounds(View view, boolean fromLeft) {
        view.getGlobalVisibleRect(mTempRect);

        // intersect replaces mTempRect with the overlap only when there is one.
        if (mTempRect.intersect(mGlobalClipRect)) {
            // Moves the overlap into the view's own coordinates, which setClipBounds expects.
            mTempRect.offsetTo(0, 0);

            // set actual height, because it may not eq to global rect. effect: remove top margin clip
            mTempRect.bottom = view.getHeight();

            if (!fromLeft) {
                // For the end side the clip is pushed to the right edge: a 500 pixel wide view
                // with a 200 pixel overlap is clipped to 300 to 500.
                mTempRect.offset(view.getWidth() - mTempRect.width(), 0);
            }
            view.setClipBounds(mTempRect);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setClipBounds(null);
            view.setVisibility(View.INVISIBLE);
        }

        if (view instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup)view;
            final int childrenCount = parent.getChildCount();
            for (int index = 0; index < childrenCount; index++) {
                recursiveUpdateClipBounds(parent.getChildAt(index), fromLeft);
            }
        }
    }

    /**
     * For example, with a fixed 300 ms, a velocity of 2000 and a target of 400, 400 * 1000 / 2000
     * = 200 is used. A target of 0 gives 0 and falls back to 300, and a velocity of 0 or below is
     * ignored. The distance is the target's size, not the distance still to travel.
     */
    protected int calculateDuration(float endX) {
        int duration = mDuration;
        if (mVelocity > 0) {
            int velocityDuration = (int) ((Math.abs(endX) * VELOCITY_FACTOR) / Math.abs(mVelocity));
            duration = Math.min(duration, velocityDuration);
        }
        return duration > 0 ? duration : mDuration;
    }

    public SwipeVisualUpdater setVelocity(float velocity) {
        mVelocity = velocity;
        return this;
    }

    public SwipeVisualUpdater setAnimatorListener(AnimatorListenerAdapter listener) {
        mAnimatorListener = listener;
        return this;
    }

    public void reset() {
        if (DEBUG) {
            Log.d(LOG_TAG, "reset animator");
        }
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
        mValueAnimator = null;
        mVelocity = 0;
        mAnimatorListener = null;
        mContentView.setTranslationX(0);

        if (mStartView != null) {
            mStartView.setVisibility(View.GONE);
        }
        if (mEndView != null) {
            mEndView.setVisibility(View.GONE);
        }
    }
}
