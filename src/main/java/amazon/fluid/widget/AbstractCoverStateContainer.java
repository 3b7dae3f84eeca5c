/*
 * Shows a cover image with state presentations anchored around it, and manages which states are
 * shown. applyState, removeState and clearStates go through a StateTransactionManager, which is
 * flushed before measure, layout, attach and detach. The container is also that manager's
 * anchoring delegate: it adds, reorders and removes presenter views based on each presenter's
 * LayoutParams anchor. States are sorted by z-order weights that are read once into a static
 * table. The container sizes itself exactly to the cover image, draws a selectable background over
 * the image once it is clickable, long-clickable or focusable, and rounds the corners of the image
 * or of the whole container depending on the mode.
 */
package amazon.fluid.widget;

import amazon.fluid.R;
import amazon.fluid.util.MultipleFocusableOnClickListener;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

abstract class AbstractCoverStateContainer extends AnchorLayout implements StateContainer<ContentStateFactory>,
        AnchoringDelegate, CoverHolder {
    /**
     * Static, so every instance passes the same policy object to its transaction manager.
     */
    static final PresenterCachePolicy CACHE_POLICY = new PresenterCachePolicy();
    private static final String LOG_TAG = AbstractCoverStateContainer.class.getName();
    /**
     * Maps a state id to its 1-based position in R.array.f_badgeZOrder. SparseIntArray.get returns
     * 0 for ids that are not listed, so unlisted states sort before every listed one.
     */
    private static final SparseIntArray STATE_WEIGHTS = new SparseIntArray();
    /**
     * Ascending by weight. Example: weights 3 and 0 return 1, so the unweighted state comes first.
     */
    private static final Comparator<State> STATE_WEIGHT_COMPARATOR = new Comparator<State>() {
        @Override
        public int compare(State state1, State state2) {
            int w1 = STATE_WEIGHTS.get(state1.getStateId());
            int w2 = STATE_WEIGHTS.get(state2.getStateId());

            if (w1 < w2) {
                return -1;
            }
            if (w1 == w2) {
                return 0;
            }
            return 1;
        }
    };

    private final ContentStateFactory mStateFactory;
    private final AbstractStatePresenterFactory mStatePresenterFactory;
    private final ImageView mCoverImage;
    private final Matrix mCoverImageMatrix = new Matrix();
    private final StateTransactionManager<AbstractCoverStateContainer> mStateTransactionManager;
    private Context mPresentationContext;
    private Drawable mSelectableItemBackground;
    private boolean mUseRoundedCorners;

    public enum CornerRoundingMode {
        /* A null mode (unknown value) falls back to entire container rounding driven by mUseRoundedCorners. */
        NONE,
        COVER_IMAGE_ONLY,
        ENTIRE_CONTAINER;

        private final static CornerRoundingMode[] VALUES = values();

        /**
         * Turns a stored ordinal into a mode. For example, 1 gives COVER_IMAGE_ONLY, while -1 (the
         * attribute default) or any value of 3 or more gives null.
         */
        public static CornerRoundingMode parse(int i) {
            if (i >= 0 && i < VALUES.length) {
                return VALUES[i];
            }

            return null;
        }
    }

    private CornerRoundingMode mCornerRoundingMode;
    private float mCornerRadius;

    public AbstractCoverStateContainer(Context context) {
        this(context, null);
    }

    public AbstractCoverStateContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractCoverStateContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // These factory methods run while the object is still being constructed.
        // initStatePresenterFactory gets the raw context, and mPresentationContext is only
        // assigned below, so getPresentationContext returns null during that call.
        mStateFactory = initStateFactory();
        mStateTransactionManager = initTransactionManager();
        mStatePresenterFactory = initStatePresenterFactory(context);
        int[] attrIds = {
                android.R.attr.scaleType,
                R.attr.f_coverStateContainerCornerRoundingMode,
                R.attr.f_coverStateContainerUseRoundedCorners,
                R.attr.f_coverStateContainerRoundedCornerRadius,
                defStyleAttr
        };
        // obtainStyledAttributes needs a sorted attribute array, so every read below finds its
        // index again with binarySearch instead of using a fixed position.
        Arrays.sort(attrIds);

        TypedArray a = context.obtainStyledAttributes(attrs, attrIds, defStyleAttr, R.style.Widget_Fluid_CoverStateContainer);
        // defStyleAttr is itself in the array, so the style resource the theme assigns to it is
        // read and becomes the theme of the presentation context.
        int presentationStyleId = a.getResourceId(Arrays.binarySearch(attrIds, defStyleAttr), -1);
        int scaleTypeInt = a.getInt(Arrays.binarySearch(attrIds, android.R.attr.scaleType), -1);
        mPresentationContext = new ContextThemeWrapper(context, presentationStyleId);

        // The static table is filled only while it is empty, so the first instance's resources set
        // the weights for all later instances.
        if (STATE_WEIGHTS.size() == 0) {
            TypedArray defaultStates = context.getResources().obtainTypedArray(R.array.f_badgeZOrder);
            for (int i = 0, count = defaultStates.length(); i < count; i++) {
                // Weights start at 1 so that 0 can keep meaning "not listed".
                STATE_WEIGHTS.put(defaultStates.getResourceId(i, -1), i + 1);
            }

            defaultStates.recycle();
        }

        mCoverImage = new ImageView(context);
        mCoverImage.setAdjustViewBounds(true);
        if (scaleTypeInt != -1) {
            // The attribute's int value is used as an index into ScaleType.values().
            mCoverImage.setScaleType(ImageView.ScaleType.values()[scaleTypeInt]);
        } else {
            mCoverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        setupCornerRounding(context, attrIds, a);
        a.recycle();
        addView(mCoverImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                LayoutParams.Horizontal.MIDDLE, LayoutParams.Vertical.MIDDLE));
    }

    public ImageView getCoverImageView() {
        return mCoverImage;
    }

    public void setCoverImageScaleType(ImageView.ScaleType scaleType) {
        mCoverImage.setScaleType(scaleType);
    }

    public ImageView.ScaleType getCoverImageScaleType() {
        return mCoverImage.getScaleType();
    }

    /* Scales the drawable to fit the view, centered horizontally and aligned to the bottom. */
    protected void updateCoverImageMatrix(Matrix drawMatrix, ImageView imageView) {


        if (imageView.getDrawable() != null) {
            int dwidth = imageView.getDrawable().getIntrinsicWidth();
            int dheight = imageView.getDrawable().getIntrinsicHeight();

            int vwidth = imageView.getMeasuredWidth();
            int vheight = imageView.getMeasuredHeight();

            float scale;
            float dx = 0, dy = 0;

            // Uses the smaller ratio so that both dimensions fit. Example: drawable 200x300 in a
            // 100x300 view gives scale 0.5, size 100x150, dx 0 and dy 150, so the image is
            // bottom-aligned.
            scale = Math.min((float) vwidth / (float) dwidth, 1.0f * vheight / dheight);

            // post operations build on whatever the matrix already holds, which is why onMeasure
            // resets it before calling this method.
            drawMatrix.postScale(scale, scale);

            dx = (vwidth - dwidth * scale) * 0.5f;
            dy = (vheight - dheight * scale);

            drawMatrix.postTranslate(dx, dy);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Copies the container's width and height onto the cover image's existing params, which
        // were set when it was added in the constructor.
        ViewGroup.LayoutParams coverParams = mCoverImage.getLayoutParams();
        coverParams.width = params.width;
        coverParams.height = params.height;
        mCoverImage.setLayoutParams(coverParams);
    }

    protected abstract AbstractStatePresenterFactory initStatePresenterFactory(Context presentationContext);

    @Override
    public Context getPresentationContext() {
        return mPresentationContext;
    }

    protected ContentStateFactory initStateFactory() {
        return new ContentStateFactory();
    }

    StateTransactionManager<AbstractCoverStateContainer> initTransactionManager() {
        return new StateTransactionManager<>(this, this, CACHE_POLICY);
    }

    @Override
    public void clearStates() {
        mStateTransactionManager.clearStates();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Pending state changes are applied first so that presenter views added or removed by them
        // are part of this layout pass.
        mStateTransactionManager.ensureStateTransactionsComplete();
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onAttachedToWindow() {
        mStateTransactionManager.ensureStateTransactionsComplete();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        mStateTransactionManager.ensureStateTransactionsComplete();
        super.onDetachedFromWindow();
    }

    @Override
    public void applyState(State state) {
        mStateTransactionManager.applyState(state);
    }

    @Override
    public void removeState(State state) {
        mStateTransactionManager.removeState(state);
    }

    @Override
    public List<State> getStates() {
        return mStateTransactionManager.getStates();
    }

    @Override
    public ContentStateFactory getStateFactory() {
        return mStateFactory;
    }

    @Override
    public AbstractStatePresenterFactory getStatePresenterFactory() {
        return mStatePresenterFactory;
    }

    @Override
    public void endUpdate() {

    }

    @Override
    public void beginUpdate(Set<State> statesToRemove, ArrayList<State> statesToAdd) {
        // Sorts the list returned by getStates in place by weight and ignores both arguments. The
        // cast requires that list to be an ArrayList.
        Collections.sort((ArrayList<State>) getStates(), STATE_WEIGHT_COMPARATOR);
    }

    @Override
    public void anchorPresenter(AbstractViewStatePresenter presenter) {
        View presenterView = presenter.getStatePresentation();
        Object anchorPoint = presenter.getAnchorPoint();

        // A presenter can only be anchored when its anchor point is this layout's LayoutParams;
        // otherwise only a warning is logged.
        if (presenterView != null && (anchorPoint instanceof LayoutParams)) {
            LayoutParams layoutParams = (LayoutParams) anchorPoint;

            ViewParent parent = presenterView.getParent();
            if (parent == null) {
                addView(presenterView, layoutParams);
            } else if (parent == this) {
                // Moves an already-attached presenter above its siblings, so the presenter
                // anchored last draws on top.
                presenterView.bringToFront();
                // Compares references, so params are only reset when a different instance is
                // supplied.
                if (((LayoutParams) presenterView.getLayoutParams()) != layoutParams) {
                    presenterView.setLayoutParams(layoutParams);
                }
            } else {
                // The presentation view belongs to another parent, which this container refuses to
                // take over.
                throw new IllegalStateException("Was not the parent during anchor, parent was: " + parent + ", we"
                        + " are: " + this + ", presenter: " + presenterView);
            }
        } else if (presenterView != null) {
            Log.w(LOG_TAG, "Could not anchor state presentation: " + presenterView + ", anchor: " + anchorPoint);
        }
    }

    @Override
    public void removePresenter(AbstractViewStatePresenter presenter) {
        View presenterView = presenter.getStatePresentation();

        // Removes the view from whatever parent currently holds it, not only from this container.
        if (presenterView != null && presenterView.getParent() != null) {
            ((ViewGroup) presenterView.getParent()).removeView(presenterView);
        }
    }

    @Override
    public void setCover(int resId) {
        mCoverImage.setImageResource(resId);
    }

    @Override
    public void setCover(Drawable cover) {
        mCoverImage.setImageDrawable(cover);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Acts only when the pressed state actually changes and the background's current layer is
        // a TransitionDrawable. For a long-clickable view the transition runs over the long-press
        // timeout; in every other case it is reset.
        if (mSelectableItemBackground != null && isPressed() != pressed) {
            Drawable bg = mSelectableItemBackground.getCurrent();
            if (bg != null && (bg instanceof android.graphics.drawable.TransitionDrawable)) {
                TransitionDrawable transition = (TransitionDrawable) bg;
                if (pressed) {
                    if (isLongClickable()) {
                        transition.startTransition(ViewConfiguration.getLongPressTimeout());
                    } else {
                        transition.resetTransition();
                    }
                } else {
                    transition.resetTransition();
                }
            }
        }
        super.setPressed(pressed);
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        // Each of these setters may create the item background lazily; it is never removed
        // afterwards.
        setupItemBackground();
    }

    @Override
    public void setLongClickable(boolean longClickable) {
        super.setLongClickable(longClickable);
        setupItemBackground();
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        setupItemBackground();
    }

    @Deprecated
    /***
     * Deprecated in favour of setCornerRoundingMode. Only takes effect while no CornerRoundingMode
     * is set, in which case it toggles rounding of the entire container.
     */
    public void setUseRoundedCorners(boolean useRoundedCorners) {
        mUseRoundedCorners = useRoundedCorners;
        updateCornerRoundingMode();
    }

    public void setCornerRoundingMode(CornerRoundingMode mode) {
        mCornerRoundingMode = mode;
        updateCornerRoundingMode();
    }

    /**
     * NONE turns off clipping on both views and leaves their outline providers in place.
     * COVER_IMAGE_ONLY clips the cover image alone and turns off the container's clip.
     */
    private void updateCornerRoundingMode() {
        // A null mode falls back to the deprecated boolean, which controls clipping of the whole
        // container.
        if (mCornerRoundingMode != null) {
            switch (mCornerRoundingMode) {
                case NONE:
                    mCoverImage.setClipToOutline(false);
                    setClipToOutline(false);
                    break;
                case COVER_IMAGE_ONLY:
                    // The container's clip is turned off so that only the cover image's rounded
                    // outline clips.
                    setClipToOutline(false);
                    setCoverImageRounding();
                    break;
                case ENTIRE_CONTAINER:
                    setEntireContainerRounding(true);
                    break;
                default:
                    Log.e(LOG_TAG, "Unknown CornerRoundingMode: " + mCornerRoundingMode);
                    break;
            }
        } else {
            setEntireContainerRounding(mUseRoundedCorners);
        }
    }

    private void setCoverImageRounding() {
        mCoverImage.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The radius is read each time the outline is queried, so setCornerRadius affects
                // outlines computed later.
                outline.setRoundRect(mCoverImage.getLeft(), mCoverImage.getTop(), mCoverImage.getRight(),
                        mCoverImage.getBottom(), mCornerRadius);
            }
        });
        mCoverImage.setClipToOutline(true);
    }

    private void setEntireContainerRounding(boolean clipToOutline) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Uses the container's current size at query time, so the rounded rectangle
                // follows resizes.
                outline.setRoundRect(0, 0, getWidth(), getHeight(), mCornerRadius);
            }
        });
        setClipToOutline(clipToOutline);
    }

    public void setCornerRadius(float cornerRadius) {
        mCornerRadius = cornerRadius;
    }

    private void setupItemBackground() {
        // Created at most once, the first time any of the three flags is true. A theme without the
        // attribute leaves it null, and a later call tries again.
        if (mSelectableItemBackground == null && (isFocusable() || isClickable() || isLongClickable())) {
            int attrs[] = new int[] { R.attr.f_selectableGridItemBackground };
            TypedArray a = getContext().obtainStyledAttributes(attrs);

            mSelectableItemBackground = a.getDrawable(0);

            if (mSelectableItemBackground != null) {
                // Registering the callback lets the drawable invalidate this view; verifyDrawable
                // accepts it for the same reason.
                mSelectableItemBackground.setCallback(this);
                mSelectableItemBackground.setVisible(true, false);
            }
            a.recycle();
        }
    }

    private void setupCornerRounding(Context context, int[] attrIds, TypedArray attributeArray) {
        // Defaults: rounded corners on, mode -1 (which parses to null, the legacy path), and a
        // radius from R.dimen.f_cover_state_container_corner_radius.
        mUseRoundedCorners = attributeArray.getBoolean(
                Arrays.binarySearch(attrIds, R.attr.f_coverStateContainerUseRoundedCorners)
                , true);
        mCornerRoundingMode = CornerRoundingMode.parse(attributeArray.getInteger(
                Arrays.binarySearch(attrIds, R.attr.f_coverStateContainerCornerRoundingMode), -1));
        mCornerRadius = attributeArray.getDimension(
                Arrays.binarySearch(attrIds, R.attr.f_coverStateContainerRoundedCornerRadius),
                context.getResources().getDimension(R.dimen.f_cover_state_container_corner_radius));

        updateCornerRoundingMode();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSelectableItemBackground != null) {
            // Drawn after the children and limited to the cover image's bounds, so it covers the
            // image and any badges inside it.
            mSelectableItemBackground.setBounds(mCoverImage.getLeft(), mCoverImage.getTop(), mCoverImage.getRight(),
                    mCoverImage.getBottom());
            mSelectableItemBackground.draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || (who == mSelectableItemBackground);
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (mSelectableItemBackground != null) {
            mSelectableItemBackground.setHotspot(x, y);
        }
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (mSelectableItemBackground != null && mSelectableItemBackground.isStateful()) {
            mSelectableItemBackground.jumpToCurrentState();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mSelectableItemBackground != null && mSelectableItemBackground.isStateful()) {
            mSelectableItemBackground.setState(getDrawableState());
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (mSelectableItemBackground != null) {
            // Hiding and then showing with the restart flag restarts any animation in the
            // background drawable when focus changes.
            mSelectableItemBackground.setVisible(false, true);
            mSelectableItemBackground.setVisible(true, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The cover image is measured with the container's own specs, and the container then takes
        // exactly that size, so presenters never change the container's dimensions.
        mCoverImage.measure(widthMeasureSpec, heightMeasureSpec);

        if (mCoverImage.getScaleType() == ImageView.ScaleType.MATRIX) {
            // MATRIX is the only scale type that gets the custom fit-and-bottom-align matrix,
            // which is rebuilt from identity on every measure.
            mCoverImageMatrix.reset();
            updateCoverImageMatrix(mCoverImageMatrix, mCoverImage);
            mCoverImage.setImageMatrix(mCoverImageMatrix);
        }
        int w = mCoverImage.getMeasuredWidth();
        int h = mCoverImage.getMeasuredHeight();
        // ensure our states are up to date before we set our measured dimensions
        mStateTransactionManager.ensureStateTransactionsComplete();

        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h,
                MeasureSpec.EXACTLY));
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Adds the current states to the accessibility node that super has already filled in.
        StateContainerAccessibility.mergeIntoAccessibilityNodeInfo(info, this);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Null and already-wrapped listeners are passed straight through; any other listener is
        // wrapped once with the select-item label.
        if (listener == null || listener instanceof MultipleFocusableOnClickListener) {
            super.setOnClickListener(listener);
        } else {
            super.setOnClickListener(new MultipleFocusableOnClickListener(listener,
                    getContext().getString(R.string.f_multiple_focusable_select_item)));
        }
    }
}
