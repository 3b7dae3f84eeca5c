/*
 * Keeps a floating action button placed against an anchor view and animates its moves, resizes,
 * shows and hides. The constructor registers the controller as the button's layout-change
 * listener, so each layout callback reruns onLayoutChange. That method computes a target from the
 * anchor's screen bounds, the edge and alignment gravity flags and the margins, then adds the
 * persistent offset. Setters store state and call requestLayout so the next layout applies it.
 * animate() arms a one-shot flag that the next layout change consumes, running a scale and/or
 * translate animation from the old bounds.
 */
package amazon.fluid.util;

import amazon.fluid.R;
import amazon.fluid.widget.FloatingActionButton;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Controller object for FloatingActionButtons.
 */
public class FloatingActionButtonController implements View.OnLayoutChangeListener {

    /**
     * Distance in pixels at which a move's duration reaches MAX_ANIMATION_TIME; longer moves are
     * clamped to it.
     */
    private static final int MAX_DISTANCE = 1000;
    private static final int MAX_ANIMATION_TIME = 1000;
    /**
     * Floor in milliseconds applied to the layout animation whenever the button's width changed.
     */
    private static final int MIN_SCALE_ANIMATION_TIME = 500;

    private FloatingActionButton mFab;

    /**
     * Reused buffers for getLocationOnScreen, holding x at index 0 and y at index 1.
     */
    private int[] mAnchorPos = new int[2];
    private int[] mButtonPos = new int[2];

    /**
     * While null, onLayoutChange skips snapping and applies only the offset.
     */
    private View mAnchor;
    /** Use Edge and Alignment to control the snap position relative to the view */
    private int mEdge, mAlignment;
    /** Offset that is independent of snap position from a view */
    private int mOffsetX, mOffsetY;

    /**
     * One-shot request set by animate(); the next onLayoutChange reads it and resets it, even when
     * nothing moved.
     */
    private boolean mAnimateNext;
    /**
     * Used instead of the distance-based duration only while mNextAnimationDurationSet is true;
     * the same layout pass clears that flag.
     */
    private int mNextAnimationDuration;
    private boolean mNextAnimationDurationSet;

    private Interpolator mTranslationInterpolator;
    private Interpolator mScaleInterpolator;

    /**
     * Internal listeners attached to started animations; each forwards to the matching caller
     * listener, which may be null.
     */
    private Animation.AnimationListener mShowListener;
    private Animation.AnimationListener mHideListener;
    private Animation.AnimationListener mLayoutAnimationListener;

    private Animation.AnimationListener mUserShowAnimationListener;
    private Animation.AnimationListener mUserHideAnimationListener;
    private Animation.AnimationListener mUserLayoutAnimationListener;

    /**
     * Pixel gaps between the button and the anchor's sides when an alignment is chosen; read from
     * dimension resources and replaced by setMargins.
     */
    private int mDesiredHorizontalMargin;
    private int mDesiredVerticalMargin;

    public FloatingActionButtonController(FloatingActionButton fab) {
        mFab = fab;
        // This registration is what makes later layouts of the button rerun snapping, offset and
        // animation.
        mFab.addOnLayoutChangeListener(this);

        final Resources res = mFab.getContext().getResources();
        mDesiredHorizontalMargin = res.getDimensionPixelOffset(R.dimen.f_fab_margins_horizontal);
        mDesiredVerticalMargin = res.getDimensionPixelOffset(R.dimen.f_fab_margins_vertical);

        mShowListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Making the button visible at the start lets the fade-in be seen.
                mFab.setVisibility(View.VISIBLE);
                if (mUserShowAnimationListener != null) mUserShowAnimationListener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mUserShowAnimationListener != null) mUserShowAnimationListener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (mUserShowAnimationListener != null) mUserShowAnimationListener.onAnimationRepeat(animation);
            }
        };
        mHideListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Because visibility changes at the start, a second hide() during the fade sees
                // INVISIBLE and starts nothing.
                mFab.setVisibility(View.INVISIBLE);
                if (mUserHideAnimationListener != null) mUserHideAnimationListener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mUserHideAnimationListener != null) mUserHideAnimationListener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (mUserHideAnimationListener != null) mUserHideAnimationListener.onAnimationRepeat(animation);
            }
        };
        mLayoutAnimationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (mUserLayoutAnimationListener != null) mUserLayoutAnimationListener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mUserLayoutAnimationListener != null) mUserLayoutAnimationListener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (mUserLayoutAnimationListener != null) mUserLayoutAnimationListener.onAnimationRepeat(animation);
            }
        };
    }

    public static FloatingActionButtonController create(FloatingActionButton fab) {
        return new FloatingActionButtonController(fab);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        // Captured before any offset moves the button, so it can be compared with the final width
        // to detect a resize.
        final int oldW = oldRight - oldLeft;

        if (mAnchor != null) {
            // Both positions are screen coordinates, so target minus current screen position gives
            // a relative shift that works whatever the button's parent is.
            mAnchor.getLocationOnScreen(mAnchorPos);
            mFab.getLocationOnScreen(mButtonPos);

            final int top_b = mAnchorPos[1];
            final int bottom_b = top_b + mAnchor.getHeight();
            final int left_b = mAnchorPos[0];
            final int right_b = left_b + mAnchor.getWidth();
            final int cx_b = left_b + mAnchor.getWidth() / 2;
            final int cy_b = top_b + mAnchor.getHeight() / 2;

            final int top_f = mButtonPos[1];
            final int left_f = mButtonPos[0];

            // Default centers the button on the anchor; an anchor at (100,200) sized 400x300 with
            // a 56px button gives targetCx = 300 - 28 = 272 and targetCy = 350 - 28 = 322.
            int targetCy = cy_b - mFab.getHeight() / 2;
            int targetCx = cx_b - mFab.getWidth() / 2;

            // snap to edge of view
            if ((mEdge & Gravity.TOP) == Gravity.TOP || (mEdge & Gravity.BOTTOM) == Gravity.BOTTOM) {
                // Button is centered on the top edge; the BOTTOM test runs after, so it wins if
                // both flags are set.
                targetCy = top_b - mFab.getHeight() / 2;
                if ((mEdge & Gravity.BOTTOM) == Gravity.BOTTOM) {
                    targetCy = bottom_b - mFab.getHeight() / 2;
                }
                targetCx = cx_b - mFab.getWidth() / 2;
                // LEFT and RIGHT keep the button inside the anchor by the margin, with shadow
                // padding removed so the drawn circle, not its shadow, meets the margin; RIGHT is
                // tested last and wins when both match.
                if ((mAlignment & Gravity.LEFT) == Gravity.LEFT) {
                    targetCx = left_b + mDesiredHorizontalMargin - (int) mFab.getShadowPadding();
                }
                if ((mAlignment & Gravity.RIGHT) == Gravity.RIGHT) {
                    // For example right_b 500, width 56, margin 16 and shadow 4 give 500 - 56 - 16
                    // + 4 = 432.
                    targetCx = right_b - mFab.getWidth() - mDesiredHorizontalMargin + (int) mFab.getShadowPadding();
                }
            } else if ((mEdge & Gravity.LEFT) == Gravity.LEFT || (mEdge & Gravity.RIGHT) == Gravity.RIGHT) {
                // Button is centered on the left edge, or on the right edge when RIGHT is set.
                targetCx = left_b - mFab.getWidth() / 2;
                if ((mEdge & Gravity.RIGHT) == Gravity.RIGHT) {
                    targetCx = right_b - mFab.getWidth() / 2;
                }

                targetCy = cy_b - mFab.getHeight() / 2;
                if ((mAlignment & Gravity.TOP) == Gravity.TOP) {
                    targetCy = top_b + mDesiredVerticalMargin - (int) mFab.getShadowPadding();
                }

                if ((mAlignment & Gravity.BOTTOM) == Gravity.BOTTOM) {
                    targetCy = bottom_b - mDesiredVerticalMargin - mFab.getHeight() + (int) mFab.getShadowPadding();
                }
            } else {

                // optionally snap to certain corner of view (default align to center)
                if ((mAlignment & Gravity.LEFT) == Gravity.LEFT) {
                    // With no edge flag the button sits inside the anchor, each axis centered
                    // unless an alignment flag picks a side.
                    targetCx = left_b + mDesiredHorizontalMargin - (int) mFab.getShadowPadding();
                }

                if ((mAlignment & Gravity.TOP) == Gravity.TOP) {
                    targetCy = top_b + mDesiredVerticalMargin - (int) mFab.getShadowPadding();
                }

                if ((mAlignment & Gravity.RIGHT) == Gravity.RIGHT) {
                    targetCx = right_b - mDesiredHorizontalMargin - mFab.getWidth() + (int) mFab.getShadowPadding();
                }

                if ((mAlignment & Gravity.BOTTOM) == Gravity.BOTTOM) {
                    targetCy = bottom_b - mDesiredVerticalMargin - mFab.getHeight() + (int) mFab.getShadowPadding();
                }
            }

            // update location to meet desired target
            mFab.offsetLeftAndRight(targetCx - left_f);
            // These shifts move the bounds the parent just assigned, so every layout must repeat
            // them.
            mFab.offsetTopAndBottom(targetCy - top_f);
        }

        // always apply existing offset
        mFab.offsetLeftAndRight(mOffsetX);
        // The stored offset is added on every layout, with or without an anchor, after any
        // snapping.
        mFab.offsetTopAndBottom(mOffsetY);

        // Read after all offsets, so didMove and didResize compare the final bounds with those
        // before this layout.
        final int w = (mFab.getRight() - mFab.getLeft());
        final boolean didResize = oldW != w;
        final boolean didMove = mFab.getTop() != oldTop || mFab.getBottom() != oldBottom
                || mFab.getLeft() != oldLeft || mFab.getRight() != oldRight;

        // animate between old and new position with an optional resize animation
        if (mAnimateNext && (didResize || didMove)) {
            // Passing false lets each child animation keep its own interpolator.
            AnimationSet animSet = new AnimationSet(false);

            final int oldCx = (oldLeft + oldRight) / 2;
            final int oldCy = (oldTop + oldBottom) / 2;
            final int newCx = (mFab.getLeft() + mFab.getRight()) / 2;
            final int newCy = (mFab.getTop() + mFab.getBottom()) / 2;

            // Vector from the new center back to the old one.
            final int xDist = oldCx - newCx;
            final int yDist = oldCy - newCy;

            // Both arguments are the same constant, so this equals MAX_ANIMATION_TIME.
            final int durationMax = Math.min(MAX_ANIMATION_TIME, MAX_ANIMATION_TIME);

            // scale duration based on distance
            final int duration = (int) Math.sqrt(xDist * xDist + yDist * yDist);
            // A move of 300 right and 400 down has distance 500, giving 500 * 1000 / 1000 = 500
            // ms; moves of 1000 px or more get 1000 ms.
            int dur = Math.min(MAX_DISTANCE, duration) * durationMax / MAX_DISTANCE;
            // A resize lasts at least 500 ms, so a 100 px move with a resize becomes 500 ms.
            if (didResize) dur = Math.max(dur, MIN_SCALE_ANIMATION_TIME);

            if (didResize) {
                // Starting at old width over new width makes the button appear at its old size and
                // settle at full size; 40 to 56 gives about 0.714, scaling about the top-left
                // corner.
                final float scale = (oldW * 1f) / (w * 1f);
                final ScaleAnimation size = new ScaleAnimation(scale, 1f, scale, 1f);
                // A duration given to animate(int) overrides the computed one for both the scale
                // and the translation.
                size.setDuration(mNextAnimationDurationSet ? mNextAnimationDuration : dur);
                if (mScaleInterpolator != null) {
                    size.setInterpolator(mScaleInterpolator);
                }
                animSet.addAnimation(size);
            }

            if (didMove) {
                // Starts at the old top-left relative to the new bounds and ends at zero, so the
                // button slides from where it was.
                final TranslateAnimation pos = new TranslateAnimation(oldLeft - mFab.getLeft(), 0, oldTop
                        - mFab.getTop(), 0);
                pos.setDuration(mNextAnimationDurationSet ? mNextAnimationDuration : dur);
                if (mTranslationInterpolator != null) {
                    pos.setInterpolator(mTranslationInterpolator);
                }
                animSet.addAnimation(pos);
            }

            animSet.setAnimationListener(mLayoutAnimationListener);
            mFab.startAnimation(animSet);
        }

        // Cleared on every layout change, so animate() covers only the next layout pass.
        mAnimateNext = false;
        mNextAnimationDurationSet = false;
    }

    public FloatingActionButtonController setLayoutAnimationListener(Animation.AnimationListener listener) {
        mUserLayoutAnimationListener = listener;
        return this;
    }

    public FloatingActionButtonController setShowAnimationListener(Animation.AnimationListener listener) {
        mUserShowAnimationListener = listener;
        return this;
    }

    public FloatingActionButtonController setHideAnimationListener(Animation.AnimationListener listener) {
        mUserHideAnimationListener = listener;
        return this;
    }

    public FloatingActionButton getFloatingActionButton() {
        return mFab;
    }

    public FloatingActionButtonController show() {
        return show(true);
    }

    /**
     * With animate false visibility changes at once; an animated show is skipped when the button
     * is already VISIBLE.
     */
    public FloatingActionButtonController show(boolean animate) {
        if (!animate) {
            mFab.setVisibility(View.VISIBLE);
        } else if(mFab.getVisibility() != View.VISIBLE) {
            final Animation anim = AnimationUtils.loadAnimation(mFab.getContext(), R.anim.f_fab_fade_in);
            anim.setAnimationListener(mShowListener);
            mFab.startAnimation(anim);
        }
        return this;
    }

    public FloatingActionButtonController hide() {
        return hide(true);
    }

    /**
     * Mirrors show: immediate when animate is false, otherwise a fade-out only if not already
     * INVISIBLE.
     */
    public FloatingActionButtonController hide(boolean animate) {
        if (!animate) {
            mFab.setVisibility(View.INVISIBLE);
        } else  if(mFab.getVisibility() != View.INVISIBLE) {
            final Animation anim = AnimationUtils.loadAnimation(mFab.getContext(), R.anim.f_fab_fade_out);
            anim.setAnimationListener(mHideListener);
            mFab.startAnimation(anim);
        }
        return this;
    }

    public FloatingActionButtonController setSize(int size) {
        // The width change from a new diameter is what triggers the scale part of an armed layout
        // animation.
        mFab.setDiameter(size);
        mFab.requestLayout();
        return this;
    }

    /**
     * Set the margins used when snapping to view's edges
     */
    public FloatingActionButtonController setMargins(int horizontal, int vertical) {
        mDesiredHorizontalMargin = horizontal;
        mDesiredVerticalMargin = vertical;
        // Requesting layout makes onLayoutChange run again with the new margins.
        mFab.requestLayout();
        return this;
    }

    /**
     * Sets both vertical and horizontal margins to the same value.
     */
    public FloatingActionButtonController setMargins(int margins) {
        mDesiredHorizontalMargin = mDesiredVerticalMargin = margins;
        mFab.requestLayout();
        return this;
    }

    public FloatingActionButtonController snapToView(View view, int edge, int alignment) {
        // Edge and alignment are Gravity flags; a top or bottom edge is checked before left or
        // right, and a null view turns snapping off.
        mAnchor = view;
        mEdge = edge;
        mAlignment = alignment;
        mFab.requestLayout();
        return this;
    }

    /** offset is persistent and not related to a view */
    public FloatingActionButtonController offset(int dx, int dy) {
        // Replaces rather than adds to the previous offset.
        mOffsetX = dx;
        mOffsetY = dy;
        mFab.requestLayout();
        return this;
    }

    /**
     * Arms a one-shot animation whose parts both use durationMs instead of the distance-based
     * time.
     */
    public FloatingActionButtonController animate(int durationMs) {
        mNextAnimationDuration = durationMs;
        mNextAnimationDurationSet = true;
        return animate();
    }

    public FloatingActionButtonController animate() {
        // No layout is requested here, so call this before a setter that triggers layout, such as
        // snapToView or offset, to animate that change.
        mAnimateNext = true;
        return this;
    }

    /** Provided interpolator will be applied to translation animations */
    public void setTranslationInterpolator(Interpolator interpolator) {
        mTranslationInterpolator = interpolator;
    }

    public Interpolator getTranslationInterpolator() {
        return mTranslationInterpolator;
    }

    /** Provided interpolator will be applied to scale animations (does not affect translation animations) */
    public void setScaleInterpolator(Interpolator interpolator) {
        mScaleInterpolator = interpolator;
    }

    public Interpolator getScaleInterpolator() {
        return mScaleInterpolator;
    }
}
