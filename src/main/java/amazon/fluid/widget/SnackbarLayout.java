package amazon.fluid.widget;

import amazon.fluid.R;
import amazon.fluid.util.SnackbarLayoutUtility;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A layout that displays Snackbars along its bottom edge and offsets its
 * other children out of their way.
 *
 */
public class SnackbarLayout extends FrameLayout {

    private static final boolean DEBUG = false;

    private static final String LOG_TAG = "amazon.fluid.widget.SnackbarLayout";

    private static final int DEFAULT_ANIMATION_DURATION = 250;

    /**
     * Shared by every SnackbarLayout in the process. At zero or below, the offset and fade
     * animations are skipped and values jump straight to their end state.
     */
    private static int sAnimationDuration = DEFAULT_ANIMATION_DURATION;

    /**
     * Scratch rect for the touch hit test, reused on every event so none is allocated per touch.
     */
    private final Rect mTmpRect = new Rect();

    private final HideAnimationController mHideAnimationController =
            new HideAnimationController(this);

    private final OffsetAnimationController mOffsetAnimationController;

    /**
     * The presenter for the currently displaying Snackbar.
     */
    private SnackbarPresenter mSnackbarPresenter;

    /**
     * The view for the currently displaying Snackbar.
     */
    private View mSnackView;

    /**
     * Flag indicating that the current Snackbar has not been laid out yet
     * since it was added, so its entering animation has not started.
     */
    private boolean mNewSnack;

    /**
     * Routes SnackbarPresenter.show() into this layout's private display method.
     */
    private SnackbarPresenter.SnackbarDisplayCallback mDisplayCallback =
            new SnackbarPresenter.SnackbarDisplayCallback() {
                @Override
                public void display(SnackbarPresenter presenter) {
                    SnackbarLayout.this.display(presenter);
                }
            };

    /**
     * The utility that this layout will attempt to reset when it adjusts
     * offsets and geometry or if the device configuration changes.
     */
    private WeakReference<SnackbarLayoutUtility> mSnackbarLayoutUtility =
            new WeakReference<SnackbarLayoutUtility>(null);

    /**
     * List of listeners to receive layout callbacks.
     */
    private final ArrayList<SnackbarLayoutListener> mSnackbarLayoutListeners =
            new ArrayList<SnackbarLayoutListener>();

    /**
     * List of views that the OffsetAnimationController is forbidden to touch.
     */
    private final ArrayList<View> mIgnoreViews = new ArrayList<View>();

    /**
     * Re-shows the current presenter after a configuration change. The guard covers a snack hidden
     * between posting and running. The presenter is passed as an argument, so display clearing the
     * field first does not lose it.
     */
    private final Runnable mSnackbarRefresh = new Runnable() {
        @Override
        public void run() {
            if (mSnackbarPresenter != null && mSnackView != null) {
                display(mSnackbarPresenter);
            }
        }
    };

    private final Handler mDismissHandler = new Handler();

    /**
     * Meant for mDismissHandler. display removes any pending instance, so an earlier timer cannot
     * hide a newer snack.
     */
    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };


    /**
     * Reports collision geometry for the entire SnackbarLayout and animating
     * elements within it.
     */
    public interface SnackbarLayoutListener {

        /**
         * All of the lead and tail Rects reported here should be treated as if
         * the view they represent were occupying that space across the entire
         * x-axis. The leading edge may receive additional offsets from the layout
         * utility if a snackbar is displaying in the space. The tailing edge is
         * the bottom-most edge of the area belonging to the widget.
         * <br />
         * The rects passed in as a List will be owned by the SnackbarLayout and
         * will be modified in the future even after this call has returned. If
         * any listener wishes to use them for an extended period of time, a
         * copy must be made.
         *
         * @param colisionRects A list of the leading edges of any elements that
         * occupy area in the SnackbarLayout area plus the bottom edge of the
         * overall SnackbarLayout area if it occupies any area.
         */
        void onSnackbarLayout(List<Rect> colisionRects);

    }

    /**
     * Per-instance controller to manage offsets to displayed elements when
     * the current snackbar is displayed, removed or collides with another
     * element.
     */
    class OffsetAnimationController {

        /*
         * A List of Rects that is manipulated to represent what area on the screen
         * the reported views occupy.  Each one is a thin, horizontal line where
         * only the top and bottom coordinates are of significance. The rects are
         * in the same coordinate system as the mSnackbarLayout and may be outside
         * of its area. The newest entering snack is at index 0.
         */
        private LinkedList<OffsetRect> mOffsetRects = new LinkedList<OffsetRect>();

        /**
         * Scratch rect for the child being tested in getChildOffset.
         */
        private Rect mTmpRect = new Rect();

        /**
         * Reused by every getCollisionRects call. Listeners receive this same list, which is why
         * they must copy it to keep it.
         */
        private LinkedList<Rect> mCollisionList = new LinkedList<Rect>();

        /**
         * A rectangle that represents how a {@link #mSnackView} appears in layout
         * coordinate space as well as subsequent animation coordinates for itself
         * or whatever view it may be collided with.
         */
        class OffsetRect {
            /**
             * Holds the snack's full area including margins. Only the top edge is animated: equal
             * to bottom means zero height, and the original top means fully shown.
             */
            final Rect mCollisionRect = new Rect();
            private ObjectAnimator mActiveAnimator;
            private boolean mFading;

            /**
             * Reads the view's current layout bounds, so the result only means something after the
             * view has been laid out.
             */
            public OffsetRect(View view) {
                getCollisionRect(view, mCollisionRect);
            }

            public int getTopEdge() {
                return mCollisionRect.top;
            }

            /**
             * The animator calls this through the "topEdge" property name, so the getter and
             * setter names must stay as they are. Each frame requests layout so that onLayout
             * moves the snack and the children to the new edge.
             */
            public void setTopEdge(int topEdge) {
                mCollisionRect.top = topEdge;
                SnackbarLayout.this.requestLayout();
            }

            /**
             * Animates the top edge down onto the bottom. mFading is never cleared, so a rect is
             * dropped at most once and later calls do nothing.
             */
            public void drop() {
                if (!mFading) {
                    cancelAnimations();

                    // Animate to the edge.
                    if (sAnimationDuration > 0) {
                        mActiveAnimator = ObjectAnimator.ofInt(this, "topEdge",
                                mCollisionRect.top, mCollisionRect.bottom);
                        mActiveAnimator.setDuration(sAnimationDuration);
                        mActiveAnimator.start();
                    } else {
                        setTopEdge(mCollisionRect.bottom);
                    }
                    mFading = true;
                }
            }

            /**
             * Starts the edge at the bottom, so the entering area grows from zero height.
             */
            public void raise() {
                cancelAnimations();
                if (sAnimationDuration > 0) {
                    mActiveAnimator = ObjectAnimator.ofInt(this, "topEdge",
                            mCollisionRect.bottom, mCollisionRect.top);
                    mActiveAnimator.setDuration(sAnimationDuration);
                    mActiveAnimator.start();
                } else {
                    setTopEdge(mCollisionRect.top);
                }
            }

            /**
             * Cancelling leaves the top edge at whatever value the animator last set.
             */
            public void cancelAnimations() {
                if (mActiveAnimator != null) {
                    mActiveAnimator.cancel();
                }
            }
        }

        /**
         * Top edge of the newest rect in layout coordinates, or 0 when there is none.
         */
        public int getEnteringSnackTop() {
            return !mOffsetRects.isEmpty() ? mOffsetRects.getFirst().getTopEdge() : 0;
        }

        /**
         * Moves every rect vertically so its bottom equals height, keeping its size. Example: top
         * 700 and bottom 800 with a height of 1000 give a shift of 200, so top 900 and bottom
         * 1000.
         */
        public void adjustOffsets(int height) {
            for (OffsetRect rect : mOffsetRects) {
                int diff = height - rect.mCollisionRect.bottom;
                rect.mCollisionRect.bottom += diff;
                rect.mCollisionRect.top += diff;
            }
        }

        /**
         * Returns zero or a negative shift: enough to lift the child's margin-inclusive bottom to
         * the highest top among the rects it overlaps. Example: child bottom 900 overlapping rects
         * with tops 750 and 820 gives -150. A child that only touches a rect's edge does not count
         * as overlapping.
         */
        int getChildOffset(View child) {
            getCollisionRect(child, mTmpRect);
            int offsetAmount = 0, count = mOffsetRects.size();
            for (int i = 0; i < count; i++) {
                if (Rect.intersects(mOffsetRects.get(i).mCollisionRect, mTmpRect)) {
                    offsetAmount = Math.min(offsetAmount,
                            mOffsetRects.get(i).mCollisionRect.top - mTmpRect.bottom);
                }
            }
            return offsetAmount;
        }

        /**
         * Lists the live rects oldest first and newest last, the reverse of mOffsetRects. The Rect
         * objects belong to the controller and keep changing.
         */
        List<Rect> getCollisionRects() {
            mCollisionList.clear();

            final int count = mOffsetRects.size();
            for (int i = 0; i < count; i++) {
                mCollisionList.addFirst(mOffsetRects.get(i).mCollisionRect);
            }
            return mCollisionList;
        }

        /**
         * Hiding first drops the previous newest snack. Adding afterwards keeps that drop from
         * hitting the new one.
         */
        void snackEnter(View enteringSnack) {
            hideSnacks();
            OffsetRect entering = new OffsetRect(enteringSnack);
            entering.raise();
            mOffsetRects.addFirst(entering);
        }

        /**
         * Only the newest rect needs dropping, because older ones were dropped when a newer snack
         * entered. Finished rects are trimmed from the oldest end, stopping at the first one still
         * moving, so children keep following rects that are mid-animation.
         */
        void hideSnacks() {
            // Drop all snacks. Keep the Rect objects alive until they've
            // animated away.
            if (!mOffsetRects.isEmpty()) {
                mOffsetRects.getFirst().drop();
            }
            while (!mOffsetRects.isEmpty() && mOffsetRects.getLast().mFading
                    && mOffsetRects.getLast().getTopEdge()
                    == mOffsetRects.getLast().mCollisionRect.bottom) {
                mOffsetRects.getLast().cancelAnimations();
                mOffsetRects.removeLast();
            }
        }
    }

    /**
     * Controller object that manages view transition animation between the old
     * and the new snack.
     */
    static class HideAnimationController implements Animator.AnimatorListener {
        /**
         * The snack being faded has already been removed, so this draws a bitmap snapshot of it at
         * its old position, over the parent's children.
         */
        private final ViewGroup mSnackbarLayout;

        /**
         * Paint used to apply the fade alpha when drawing the old snack image
         */
        private final Paint mFadePaint = new Paint();

        private Bitmap mOldImage;

        private int mFadeAlpha;

        private int mOldLeft;

        private int mOldTop;

        private ObjectAnimator mFadeAnimator;

        public HideAnimationController(ViewGroup parent) {
            mSnackbarLayout = parent;
        }

        int getFadeAlpha() {
            return mFadeAlpha;
        }

        /**
         * The animator calls this through the "fadeAlpha" property. Invalidating makes
         * dispatchDraw repaint the snapshot at the new alpha.
         */
        public void setFadeAlpha(int alpha) {
            mFadeAlpha = alpha;
            mSnackbarLayout.invalidate();
        }

        void fadeSnack(View snackToHide) {
            // A fade still running ends here, so its end cannot recycle the new snapshot.
            if (mFadeAnimator != null) {
                mFadeAnimator.cancel();
            }
            // If possible, store as a bitmap
            final boolean hadDrawingCacheEnabled = snackToHide.isDrawingCacheEnabled();
            // Caching is forced on to capture the snack, and the previous setting is restored
            // below.
            snackToHide.setDrawingCacheEnabled(true);
            snackToHide.buildDrawingCache();

            final Bitmap drawingCache = snackToHide.getDrawingCache();
            if (drawingCache != null) {
                if (mOldImage != null && !mOldImage.isRecycled()) {
                    mOldImage.recycle();
                }
                // A copy is taken because the view owns its drawing cache and may free it once
                // caching is turned back off. Any earlier snapshot is recycled first.
                mOldImage = Bitmap.createBitmap(snackToHide.getDrawingCache());
            }

            // Position from the last layout pass, which is where the snapshot is drawn.
            mOldLeft = snackToHide.getLeft();
            mOldTop = snackToHide.getTop();

            snackToHide.setDrawingCacheEnabled(hadDrawingCacheEnabled);

            if (sAnimationDuration > 0) {
                // Fades from opaque 255 down to transparent 0.
                final ObjectAnimator oa = ObjectAnimator.ofInt(this, "fadeAlpha",
                        255, 0);
                oa.setDuration(sAnimationDuration);
                oa.addListener(this);
                mFadeAnimator = oa;
                oa.start();
            } else {
                setFadeAlpha(0);
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // We're done with the Bitmap this fade was using.
            if (mOldImage != null && !mOldImage.isRecycled()) {
                // Nulled so that draw() stops painting and never touches the recycled bitmap.
                mOldImage.recycle();
                mOldImage = null;
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        void draw(Canvas canvas) {
            if (mOldImage != null) {
                mFadePaint.setAlpha(mFadeAlpha);
                canvas.drawBitmap(mOldImage, mOldLeft, mOldTop, mFadePaint);
            }
        }
    }

    /**
     * Create a new Presenter object that can be used to display Snackbars
     * above the this layout.
     *
     * @return a new and functional SnackbarPresenter object that can be used
     *     to display Snackbars in this SnackbarLayout.
     */
    public SnackbarPresenter create() {
        return new SnackbarPresenter(mDisplayCallback);
    }

    public SnackbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnackbarLayout(Context context) {
        this(context, null);
    }

    public SnackbarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        mOffsetAnimationController = new OffsetAnimationController();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

        // super places the children at their unshifted positions on every pass, so the offsets
        // applied below never accumulate.
        super.onLayout(changed, l, t, r, b);

        if (changed) {
            // Rects are realigned to the new bottom only when the size actually changed.
            resetSnackbarLayoutUtility();
            mOffsetAnimationController.adjustOffsets(b - t);
        }

        // The entering rect is created here rather than in display because it needs the snack's
        // laid-out bounds.
        if (mNewSnack && mSnackView != null) {
            mOffsetAnimationController.snackEnter(mSnackView);
            mNewSnack = false;
        }

        if (mSnackView != null) {
            LayoutParams lp = (LayoutParams) mSnackView.getLayoutParams();
            // Uses getTop plus topMargin because the rect's top includes the margin. Example: rect
            // top 900, snack top 720, margin 20 gives a shift of 200, which puts the snack at 920.
            mSnackView.offsetTopAndBottom(mOffsetAnimationController.getEnteringSnackTop()
                            // Move the snack to the animated top edge of its area
                            - mSnackView.getTop() + lp.topMargin);
        }

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);

            // Ignore the snack and any inert views
            if (v != mSnackView && !mIgnoreViews.contains(v)) {
                v.offsetTopAndBottom(mOffsetAnimationController.getChildOffset(v));
            }
        }

        if (mSnackbarLayoutListeners != null && mSnackbarLayoutListeners.size() > 0) {
            // Runs on every layout pass, including each animation frame, so listeners are called
            // once per frame while rects move.
            List<Rect> leadEdges = mOffsetAnimationController.getCollisionRects();
            for (int i = 0, size = mSnackbarLayoutListeners.size(); i < size; i++) {
                mSnackbarLayoutListeners.get(i).onSnackbarLayout(leadEdges);
            }
        }
    }

    /**
     * Add a listener to this view that will be notified
     * any time any element's geometry changes in view space as a result
     * of the operation of this layout.
     *
     * @param listener An object that will receive callbacks when the
     * elements managed by this layout change in position.
     */
    public void addSnackbarLayoutListener(SnackbarLayoutListener listener) {
        // A listener that is already registered is not added twice.
        if (!mSnackbarLayoutListeners.contains(listener)) {
            mSnackbarLayoutListeners.add(listener);
        }
    }


    /**
     * Remove a previously added snackbar geometry listener. If the
     * listener is not currently registered the call is ignored.
     *
     * @param listener An object to unregister as the object used to keep
     * track of element geometry changes in the SnackbarLayout.
     */
    public void removeSnackbarLayoutListener(SnackbarLayoutListener listener) {
        if (mSnackbarLayoutListeners.isEmpty()) {
            return;
        }

        mSnackbarLayoutListeners.remove(listener);
    }

    /**
     * Register a view as one that SnackbarLayout should ignore in its
     * layout operation. The view must be a child of this layout or nothing
     * will happen.
     * @param inert A view that SnackbarLayout should ignore
     */
    public void registerInertView(View inert) {
        // Duplicates are kept. Each registration needs its own unregister call, because remove
        // drops only one entry.
        mIgnoreViews.add(inert);
    }

    /**
     * Unregister a view as one that SnackbarLayout should ignore in its
     * layout operation. The view should have been previously registered
     * with registerInertView. If it was not, this call will do nothing.
     *
     * @param inert A view that SnackbarLayout was previously asked to ignore
     */
    public void unregisterInertView(View inert) {
        mIgnoreViews.remove(inert);
    }

    public void linkSnackbarLayoutUtility(SnackbarLayoutUtility slu) {
        // Held weakly, so this layout does not keep the utility alive. Once it is collected,
        // resets are skipped.
        mSnackbarLayoutUtility = new WeakReference<SnackbarLayoutUtility>(slu);
    }

    /**
     * Called when a touch has made contact with the screen.  Checks to ensure
     * that if the touch happens over a displayed snackbar, it is received by it
     * and not anything below this widget.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Children see the event first. Every action is checked, not only down: inside the snack's
        // margin-inclusive bounds the event is consumed, and anywhere else it hides the snack.
        boolean handled = super.dispatchTouchEvent(event);

        // A touch on the Snackbar is consumed; a touch elsewhere
        // dismisses it.
        if (mSnackView != null) {
            getCollisionRect(mSnackView, mTmpRect);
            if (mTmpRect.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
            hide();
        }

        return handled;
    }

    /**
     * Called whenever a non-touch input event occurs
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of Back hides a snack. With no snack showing, Back is handled normally.
        if (event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mSnackView != null) {
                hide();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Get a collision rect for a view as laid out for this SnackbarLayout. This
     * is a wrapper around view.getLeft/Top/Bottom/Right which respects ViewGroup
     * layout margins.
     *
     * @param view A child view of this SnackbarLayout
     * @param outRect Rect that will be filled with collision rect info
     */
    static void getCollisionRect(View view, Rect outRect) {
        // Children must carry FrameLayout.LayoutParams or this cast fails. Example: top 700 with
        // topMargin 20 gives a rect top of 680.
        final LayoutParams lp = ((LayoutParams) view.getLayoutParams());
        outRect.left = view.getLeft() - lp.leftMargin;
        outRect.right = view.getRight() + lp.rightMargin;
        outRect.top = view.getTop() - lp.topMargin;
        outRect.bottom = view.getBottom() + lp.bottomMargin;
    }

    /**
     * Replaces any current snack. The offset rect of the replaced snack is dropped later, by
     * snackEnter on the next layout pass. The presenter must be stored after clearing, because
     * clearing nulls it.
     */
    private void display(SnackbarPresenter presenter) {
        // If there is currently a snackbar, fade it out quickly
        clearCurrentSnackView();

        // Store the current snackbar presenter for configuration change
        mSnackbarPresenter = presenter;

        mSnackView = generateView(presenter);
        // The enter animation waits for the first layout pass. Until then, clearing this snack
        // starts no fade.
        mNewSnack = true;

        TypedArray snackbarPreferredLayoutParam = getContext().obtainStyledAttributes(
                null, R.styleable.f_Snackbar, presenter.mStyleAttr, 0);
        // Width and height fall back to MATCH_PARENT when the style leaves them unset. Gravity is
        // always bottom.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                snackbarPreferredLayoutParam.getLayoutDimension(R.styleable.f_Snackbar_android_layout_width,
                        FrameLayout.LayoutParams.MATCH_PARENT),
                snackbarPreferredLayoutParam.getLayoutDimension(R.styleable.f_Snackbar_android_layout_height,
                        FrameLayout.LayoutParams.MATCH_PARENT),
                Gravity.BOTTOM);
        lp.setMargins(snackbarPreferredLayoutParam.getDimensionPixelSize(
                R.styleable.f_Snackbar_android_layout_marginLeft, 0),
                snackbarPreferredLayoutParam.getDimensionPixelSize(
                        R.styleable.f_Snackbar_android_layout_marginTop, 0),
                snackbarPreferredLayoutParam.getDimensionPixelSize(
                        R.styleable.f_Snackbar_android_layout_marginRight, 0),
                snackbarPreferredLayoutParam.getDimensionPixelSize(
                        R.styleable.f_Snackbar_android_layout_marginBottom, 0));
        snackbarPreferredLayoutParam.recycle();

        addView(mSnackView, lp);
        mSnackView.bringToFront();

        // Cancel the hide timer if one already existed
        mDismissHandler.removeCallbacks(mDismissRunnable);
        if (mSnackView instanceof Snackbar) {
            ((Snackbar) mSnackView).announceForAccessibility();
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the fading snapshot appears above them.
        mHideAnimationController.draw(canvas);
    }

    /**
     * Hide the current Snackbar if it is visible.
     */
    public void hide() {
        // Dropping the rect first starts the content sliding back while the view is removed and
        // faded.
        mOffsetAnimationController.hideSnacks();
        clearCurrentSnackView();
    }

    /**
     * This method checks the visibility of the current snackbar presenter.
     *
     * @return true if a snackbar is currently being displayed.
     */
    public boolean isSnackbarVisible() {
        return mSnackView != null;
    }

    /**
     * If a snackbar is currently being displayed, remove it immediately.
     */
    private void clearCurrentSnackView() {
        // A snack that was never laid out has no position or pixels to snapshot, so it is removed
        // without a fade. The presenter is cleared even when no snack is showing.
        if (mSnackView != null) {
            if (mSnackView.getParent() != null) {
                ((ViewGroup) mSnackView.getParent()).removeView(mSnackView);
                if (!mNewSnack) {
                    // Fade out the removed snack.
                    mHideAnimationController.fadeSnack(mSnackView);
                }
            }
            mSnackView = null;
        }
        mSnackbarPresenter = null;
    }

    /**
     * Generates a view to be displayed based on the parameters of the given
     * SnackbarPresenter.  If mCustomView is set on the object then that view
     * is returned, otherwise an instance of the default Snackbar configured
     * for that object is created.
     */
    View generateView(SnackbarPresenter presenter) {
        // The custom view is used as given, and message and action are ignored. The style still
        // supplies its layout size and margins in display.
        if (presenter.mCustomView != null) {
            return presenter.mCustomView;
        }
        final Snackbar snack = inflateSnackbar(getContext(), presenter);
        snack.setMessageText(presenter.mMessage)
                .setActionText(presenter.mActionText)
                .setActionListener(presenter.mActionListener);
        return snack;
    }

    /**
     * Creates the default Snackbar using the presenter's style attribute.
     */
    Snackbar inflateSnackbar(Context context, SnackbarPresenter presenter) {
        return new Snackbar(context, null, presenter.mStyleAttr);
    }

    void resetSnackbarLayoutUtility() {
        SnackbarLayoutUtility slu = mSnackbarLayoutUtility.get();
        if (slu != null) {
            slu.reset();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resetSnackbarLayoutUtility();

        // If a snackbar is displaying, display it again for the new
        // configuration.
        if (!mNewSnack && mSnackView != null) {
            // Removing before posting collapses several quick changes into one refresh. A snack
            // still waiting for its first layout is left alone.
            removeCallbacks(mSnackbarRefresh);
            post(mSnackbarRefresh);
        }
    }

}
