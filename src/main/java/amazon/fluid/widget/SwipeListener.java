package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.util.List;

/**
 * Handle touch events for a swipe, notifying the {@link SwipeDelegate}s of events.
 */
class SwipeListener {

    /**
     * LEFT means the finger moves left to right and reveals the start views (start strategy);
     * RIGHT means right to left and reveals the end views (end strategy). NONE means no direction
     * has been chosen yet.
     */
    public static enum SwipeState {
        LEFT,
        RIGHT,
        NONE
    }

    protected static final int INVALID_SWIPE_THRESHOLD = -1;
    private static final int MAX_DEFAULT_ANIMATION_DURATION = 400;
    private static final boolean DEBUG = false;
    private static final String LOG_TAG = SwipeListener.class.getName();

    HorizontalSwipeLayout mSwipeLayoutView;
    SwipeLayoutDelegate mSwipeLayoutDelegate;

    /** The view under the last {@link MotionEvent#ACTION_DOWN} event. */
    View mView;
    View mContentView;
    View mStartView;
    View mEndView;
    /** Used to store which way a swipe goes LEFT|RIGHT. */
    SwipeState mSwipeState;
    /** Flag indicating if the user is scrolling (used for horizontal scrolling views) */
    boolean mScrolling;
    /** The current swipe strategy */
    SwipeStrategy mStartStrategy, mEndStrategy;
    /** The delegate handling the current swipe */
    SwipeDelegate mCurrentDelegate;
    /**
     * The first swipe start/end event. It is not necessary that a swipe has
     * shown any results yet, just started.
     */
    boolean mFirstSwipe = true;
    /** Threshold (in absolute value) after which a swipe will execute an action */
    int mSwipeThreshold = INVALID_SWIPE_THRESHOLD;
    /** Threshold from the style, which every reset restores. */
    private int mStyledSwipeThreshold;
    /** Composition of common fields for swipe start and end. */
    float mDownX;
    float mDownY;
    /** The raw X and Y values from the down event. */
    float mRawDownX;
    float mRawDownY;
    VelocityTracker mVelocity;
    int mSwipeSlop;
    int mMinFlingVelocity;
    private int mSwipeAnimationDuration;

    /** Animator being used for the swipe. There is only one per swipe (per item). */
    SwipeVisualUpdater mCurrentAnimator;
    /** Delegate to listen for starting swipes */
    SwipeDelegate mStartSwipeDelegate;
    /** Delegate to listen for ending swipes */
    SwipeDelegate mEndSwipeDelegate;

    /**
     * Constructor.
     *
     * @param context The current Context.
     */
    public SwipeListener(Context context) {
        ViewConfiguration velocityConfig = ViewConfiguration.get(context);
        mSwipeSlop = velocityConfig.getScaledTouchSlop();
        mMinFlingVelocity = velocityConfig.getScaledMinimumFlingVelocity();
        // Styled attributes are read once; the array is recycled right after use.
        TypedArray typedArray = context.obtainStyledAttributes(null, R.styleable.f_SwipeForAction,
                R.attr.f_swipeForActionStyle, 0);
        mStyledSwipeThreshold = typedArray.getInt(R.styleable.f_SwipeForAction_f_swipe_threshold, INVALID_SWIPE_THRESHOLD);
        mSwipeAnimationDuration = typedArray.getInt(R.styleable.f_SwipeForAction_f_swipe_animation_duration,
                MAX_DEFAULT_ANIMATION_DURATION);
        typedArray.recycle();
        // Starts from the same state as after a cancel: no direction, no row, no tracker.
        resetState();
    }

    /**
     * Set the {@link SwipeStrategy} for the starting swipe direction.
     *
     * @param strategy The strategy to use.
     */
    public void setStartStrategy(SwipeStrategy strategy) {
        mStartStrategy = strategy;
        // The delegate is rebuilt whenever the strategy changes, so it always matches the current
        // action count.
        mStartSwipeDelegate = getSwipeDelegateForStrategy(strategy);
    }

    /**
     * Get the {@link SwipeStrategy} used for starting swipes.
     *
     * @return The currently configured start swipe strategy.
     */
    public SwipeStrategy getStartStrategy() {
        return mStartStrategy;
    }

    /**
     * Set the {@link SwipeStrategy} for the ending swipe direction.
     *
     * @param strategy The strategy to use.
     */
    public void setEndStrategy(SwipeStrategy strategy) {
        mEndStrategy = strategy;
        // The delegate is rebuilt whenever the strategy changes, so it always matches the current
        // action count.
        mEndSwipeDelegate = getSwipeDelegateForStrategy(strategy);
    }

    /**
     * Get the {@link SwipeStrategy} used for ending swipes.
     *
     * @return The currently configured end swipe strategy.
     */
    public SwipeStrategy getEndStrategy() {
        return mEndStrategy;
    }

    /**
     * Evaluate the given {@link SwipeStrategy} and find a compatible {@link SwipeDelegate} instance to
     * handle callbacks.
     *
     * @param strategy Strategy to evaluate.
     * @return A SwipeDelegate appropriate for the given {@link SwipeStrategy}, or null if the strategy
     * isn't supported.
     */
    protected SwipeDelegate getSwipeDelegateForStrategy(SwipeStrategy strategy) {
        SwipeDelegate delegate = null;
        List<SwipeAction> actions = strategy.getActions();
        // One action means swipe-to-act; two or more means leave-behinds. A null or empty list
        // gives no delegate, so that direction never intercepts.
        if (isSwipeForAction(actions)) {
            delegate = new SwipeActionDelegate(this);
        } else if (isSwipeForLeaveBehinds(actions)) {
            delegate = new SwipeLeaveBehindDelegate(this);
        } else {
            Log.w(LOG_TAG, "This SwipeStrategy configuration is not supported.");
        }

        return delegate;
    }

    /**
     * Tests for a special case where we are configured for swipe to perform the action
     * of the configured {@link SwipeAction}.
     *
     * @param actions {@link SwipeAction} list to test against.
     *
     * @return true if configured for swipe to perform an action.
     */
    private static boolean isSwipeForAction(List<SwipeAction> actions) {
        return ((actions != null) && (actions.size() == 1));
    }

    /**
     * Tests for a special case where we are configured for swipe to reveal
     * several action items (aka leave-behinds).
     *
     * @param actions {@link SwipeAction} list to test against.
     *
     * @return true if configured for swipe to reveal items.
     */
    private boolean isSwipeForLeaveBehinds(List<SwipeAction> actions) {
        return ((actions != null) && (actions.size() > 1));
    }

    void resetState() {
        resetState(true);
    }

    /**
     * Reset state of this listener.
     *
     * @param interactive Whether the swiping views and the animator are reset as well.
     * @see #mCurrentAnimator
     */
    void resetState(boolean interactive){
        mDownX = -1;
        mDownY = -1;
        mRawDownX = -1;
        mRawDownY = -1;
        mScrolling = false;
        mSwipeState = SwipeState.NONE;
        mFirstSwipe = true;
        // After a reset the styled threshold applies again; without one it is recomputed lazily by
        // getSwipeThreshold.
        mSwipeThreshold = mStyledSwipeThreshold;

        // Recycling an already recycled tracker throws IllegalStateException; it is logged and
        // ignored so the reset can finish.
        if(mVelocity != null) {
            try {
                mVelocity.clear();
                mVelocity.recycle();
                mVelocity = null;
            } catch (IllegalStateException e) {
                // intentionally swallowed
                Log.w(LOG_TAG, "Already tried to recycle the velocity.");
                if(DEBUG){
                    Log.d(LOG_TAG, "With exception", e);
                }
            }
        }
        // Hidden before the view fields are cleared below, since hideSwipingViews works on them. A
        // non-interactive reset leaves views and animator as they are.
        if(interactive){
            hideSwipingViews();
        }

        mView = null;
        mStartView = null;
        mEndView = null;

        if (mContentView != null) {
            // Clearing the tag means the next swipe on this content view creates a new animator.
            mContentView.setTag(R.id.f_animator_tag, null);
        }

        mContentView = null;
        mSwipeLayoutView = null;
        mSwipeLayoutDelegate = null;

        if(mCurrentAnimator != null && interactive) {
            mCurrentAnimator.reset();
        }
        mCurrentAnimator = null;

        if(mStartSwipeDelegate != null) {
            mStartSwipeDelegate.resetDelegateState();
        }
        if(mEndSwipeDelegate != null) {
            mEndSwipeDelegate.resetDelegateState();
        }
        mCurrentDelegate = null;

    }

    /**
     * Determine if this view is intercepting touches.
     * @param view View reporting call.
     * @param event Touch event data.
     * @return true to intercept touches; false otherwise.
     */
    public boolean shouldInterceptTouch(View view, MotionEvent event) {
        if(DEBUG){
            Log.d(LOG_TAG, "shouldInterceptTouch - " + SwipeLogUtil.actionToString(event.getAction()));
        }
        boolean intercept = false;
        // getAction is compared unmasked, so multi-touch pointer actions fall to default and are
        // ignored.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                intercept = doInterceptDown(view, event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                intercept = doInterceptMove(event);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                intercept = doCancel();
                break;
            }
            case MotionEvent.ACTION_UP: {
                intercept = doInterceptUp(view, event);
                break;
            }
            default:
                break;
        }
        if(DEBUG){
            Log.d(LOG_TAG, "shouldInterceptTouch: result=" + intercept);
        }
        return intercept;
    }

    /**
     * Process this touch event.
     * @param view View reporting call.
     * @param event Touch event data.
     */
    public void onTouch(View view, MotionEvent event) {
        if(DEBUG){
            SwipeLogUtil.dumpTouchInfo(LOG_TAG, "onTouch", event, mDownX, mDownY);
        }
        switch(event.getAction()) {
            // The down position and row are recorded in doInterceptDown.
            case MotionEvent.ACTION_DOWN: {
                // Intentionally ignore
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                doMove(event);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                doCancel();
                break;
            }
            case MotionEvent.ACTION_UP: {
                doUp(view, event);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Cancel this swipe and reset the state.
     */
    boolean doCancel(){
        if(DEBUG){
            Log.d(LOG_TAG, "doCancel: Resetting.");
        }
        resetState();
        // A cancel never intercepts.
        return false;
    }

    /**
     * Determine if a swipe starts when the user presses down on the given view.
     * @param view View which is being used to determine if a swipe starts.
     * @param event A touch event indicating when the finger is down.
     * @return true if the swipe should be intercepted; false otherwise.
     */
    protected boolean doInterceptDown(View view, MotionEvent event) {
        if(DEBUG)
            Log.d(LOG_TAG, "doInterceptDown");

        // This call can come in as an 'ACTION_DOWN' on swipe listener views.
        mDownX = event.getX();
        mDownY = event.getY();
        mRawDownX = event.getRawX();
        mRawDownY = event.getRawY();

        View previousView = mView;

        // Null when the touch is over no child or the container is neither a RecyclerView nor a
        // ListView.
        View v = getViewForContainer(view, mDownX, mDownY);
        boolean intercept = false;

        // An active delegate handles the new down on its own. Otherwise both direction delegates
        // are offered it.
        if(mCurrentDelegate != null){
            intercept = mCurrentDelegate.initializeNewSwipe(previousView, v, event);
        }else{
            intercept = initializeDelegates(previousView, v, event);
        }

        // Stored after the delegates are called, so they receive the old row as previousView.
        mView = v;


        // resetState sets these to -1. If a delegate call reset the listener, refill them from
        // this event.
        if (mDownX == -1) {
            mDownX = event.getX();
        }
        if (mDownY == -1) {
            mDownY = event.getY();
        }

        if (mRawDownX == -1) {
            mRawDownX = event.getRawX();
        }
        if (mRawDownY == -1) {
            mRawDownY = event.getRawY();
        }

        // The tracker is obtained per gesture and recycled in resetState.
        if (mVelocity == null) {
            mVelocity = VelocityTracker.obtain();
            mVelocity.clear();
        }
        return intercept;
    }

    boolean initializeDelegates(View previousView, View newView, MotionEvent event){
        if(DEBUG){
            Log.d(LOG_TAG, "initializeDelegates: previous=" + previousView + ", new=" + newView);
        }
        boolean startIntercept = false;
        if(mStartSwipeDelegate != null){
            startIntercept = mStartSwipeDelegate.initializeNewSwipe(previousView, newView, event);
        }


        boolean endIntercept = false;
        if(mEndSwipeDelegate != null){
            endIntercept = mEndSwipeDelegate.initializeNewSwipe(previousView, newView, event);
        }

        // Both delegates are always initialized; either one asking to intercept is enough.
        return startIntercept || endIntercept;
    }

    /**
     * Inspect the finished swipe and determine if this view should intercept further events.
     * @param view Originating view.
     * @param event The triggering event.
     * @return true to handle events, false to pass on to children.
     */
    boolean doInterceptUp(View view, MotionEvent event){
        // A release with no direction resets everything, which also clears mCurrentDelegate, so
        // the delegate check below returns false.
        if (mSwipeState == SwipeState.NONE) {
            if(DEBUG){
                Log.d(LOG_TAG, "doInterceptUp: swipe state is NONE. Resetting.");
            }
            resetState();
        }
        boolean intercept = false;
        if(mCurrentDelegate != null){
            intercept = mCurrentDelegate.shouldFinishSwipe(view, event);
            if(DEBUG){
                Log.d(LOG_TAG, "doInterceptUp: returning " + intercept + " from delegate");
            }
        }

        return intercept;
    }

    /**
     * Finish the swipe gesture.
     * @param view Originating view.
     * @param event The triggering event.
     */
    void doUp(View view, MotionEvent event) {
        if(DEBUG){
            Log.d(LOG_TAG, "doUp: current delegate: " + mCurrentDelegate);
        }
        if(mCurrentDelegate != null){
            mCurrentDelegate.finishSwipe(event);
        }
    }

    /**
     * Inspect a move and determine if this view should intercept further events.
     * @param event The triggering event.
     * @return true to handle events, false to pass on to children.
     */
    boolean doInterceptMove(MotionEvent event) {
        boolean shouldSwipe = false;
        if(mCurrentDelegate != null){
            shouldSwipe = mCurrentDelegate.shouldSwipe(event);
        }else{
            // With only one delegate configured, its answer alone decides.
            if(mStartSwipeDelegate == null || mEndSwipeDelegate == null) {
                if (mStartSwipeDelegate != null) {
                    shouldSwipe = mStartSwipeDelegate.shouldSwipe(event);
                } else if (mEndSwipeDelegate != null) {
                    shouldSwipe = mEndSwipeDelegate.shouldSwipe(event);
                }
            }else{
                // With both configured, both must agree before the move is treated as a swipe.
                if(mStartSwipeDelegate.shouldSwipe(event) && mEndSwipeDelegate.shouldSwipe(event)){
                    shouldSwipe = true;
                }
            }
        }
        if(DEBUG) {
            Log.d(LOG_TAG, "doInterceptMove: shouldSwipe: " + shouldSwipe);
        }
        if(shouldSwipe){
            doMove(event);
            if(DEBUG){
                Log.d(LOG_TAG, "doInterceptMove: isSwiping: " + isSwiping() + " ... returning this value");
            }
            // The move is applied first, so the result reflects whether this move picked a
            // direction.
            return isSwiping();
        }
        return false;
    }

    /**
     * Track a move, updating the swipe state and passing the change in X to the current delegate.
     * @param event The triggering event.
     */
    void doMove(MotionEvent event) {
        float dx, dy;
        dx = event.getX() - mDownX;
        float absDX = Math.abs(dx);
        dy = event.getY() - mDownY;
        float absDY = Math.abs(dy);

        boolean isScrollingVertically = false;
        // Vertical only when dy dominates and the move passed the slop. With a slop of 8, dx = 3
        // and dy = 10 count as vertical, while dx = 3 and dy = 6 do not.
        if(absDY > absDX){
            boolean isLargeDy = absDX > mSwipeSlop || absDY > mSwipeSlop;
            if(isLargeDy) {
                isScrollingVertically = true;
            }
        }
        if(DEBUG) {
            SwipeLogUtil.dumpTouchInfo(LOG_TAG, "doMove", event, mDownX, mDownY);
            Log.e(LOG_TAG, "doMove: isScrollingVertically: " + isScrollingVertically);
        }
        // Once the gesture is marked as scrolling, every later move is ignored until resetState
        // clears the flag.
        if (mScrolling) {
            return;
        } else {
            // Velocity is only sampled while the gesture is not a scroll.
            if(mVelocity != null) {
                mVelocity.addMovement(event);
            }
            if(DEBUG){
                Log.d(LOG_TAG, "doMove: " +
                        "mSwipeSlop = " + mSwipeSlop +
                        ", dx = " + dx +
                        ", dy = " + dy +
                        ", dx > dy: " + (absDX > absDY) +
                        ". currentDelegate: " + mCurrentDelegate);
            }
            // Vertical scrolling stops any swiping. Two-dimensional scrolling
            // is not supported.
            if (isScrollingVertically && mSwipeState == SwipeState.NONE) {
                mScrolling = true;
                if(DEBUG){
                    Log.d(LOG_TAG, "Scrolling");
                }
                return;
            } else {
                mSwipeState = getSwipeState(dx);
                if (isSwiping()) {
                    // Runs only once per gesture, and only after a direction exists, so the start
                    // callback sees LEFT or RIGHT.
                    if (mFirstSwipe) {
                        onFirstSwipe();
                    }
                    if(mCurrentDelegate != null) {
                        //Allow the swipe only if the strategy is configured on that direction
                        if((dx < 0f && isStrategyValid(getStrategyForSwipe(SwipeState.RIGHT))) ||
                            (dx > 0f && isStrategyValid(getStrategyForSwipe(SwipeState.LEFT)))){
                            mCurrentDelegate.swipe(dx);
                        }else{
                            mCurrentDelegate.swipe(0f);
                        }
                    }
                }
            }
        }
    }

    private void onFirstSwipe() {
        if (mView != null) {
            // mFirstSwipe stays true while mView is null, so a later move retries once a row is
            // known.
            mFirstSwipe = false;
            callSwipeStart();
            // Must run before getContentView, which returns what this call finds.
            initializeSwipingViews();
            View contentView = getContentView();
            // The animator lives in the content view's tag, so a recycled row reuses it. It is
            // reset before use so earlier translation does not carry over.
            final Object animatorTag = contentView.getTag(R.id.f_animator_tag);
            if (animatorTag instanceof SwipeVisualUpdater) {
                mCurrentAnimator = (SwipeVisualUpdater) animatorTag;
                mCurrentAnimator.reset();
            } else {
                // No animator on this view yet: create one and store it in the tag for reuse.
                mCurrentAnimator = instantiateVisualUpdater(mSwipeAnimationDuration, contentView);
                contentView.setTag(R.id.f_animator_tag, mCurrentAnimator);
            }

            View startView = getStartView();

            if (startView != null) {
                mCurrentAnimator.setStartView(startView);
            }

            View endView = getEndView();
            if (endView != null) {
                mCurrentAnimator.setEndView(endView);
            }
        }
    }

    SwipeVisualUpdater instantiateVisualUpdater(int duration, View contentView) {
        return new SwipeVisualUpdater(duration, contentView);
    }

    /** Fire a callback for a swipe start */
    void callSwipeStart(){
        // Called after the direction is set, so this is the strategy of the side being revealed.
        SwipeStrategy strategy = getStrategyForSwipe(getSwipeState());
        if(strategy != null) {
            SwipeStrategy.SwipeListener swipelistener = strategy.getSwipeListener();
            if(swipelistener != null) {
                if (DEBUG) {
                    Log.d(LOG_TAG, "Calling onStart()");
                }
                swipelistener.onStart();
            }
        }
    }

    /**
     * Whether or not the user is swiping left to right, revealing the start views.
     * @param dx The current change to X.
     * @return true if this is a valid swipe; false otherwise.
     */
    boolean isValidLeftToRight(float dx){
        boolean validSwipe = false;
        boolean isSwipeLTR = false;
        if(mCurrentDelegate != null){
            isSwipeLTR = mCurrentDelegate.isSwipeValidLeftToRight();
        }
        // && binds tighter than ||, so this reads isSwipingView() && ((dx > 0 && start strategy
        // set) || delegate says LTR). The delegate can allow LTR even when dx <= 0, but a
        // non-HorizontalSwipeLayout view always fails.
        if(isSwipingView() && (dx > 0 &&
                isStrategyValid(getStrategyForSwipe(SwipeState.LEFT))
                || isSwipeLTR)){
            validSwipe = true;
        }
        return validSwipe;
    }

    /**
     * Whether or not the user is swiping right to left, revealing the end views.
     * @param dx The current change to X.
     * @return true if this is a valid swipe; false otherwise.
     */
    boolean isValidRightToLeft(float dx){
        boolean validSwipe = false;
        boolean isSwipeRTL = false;
        if(mCurrentDelegate != null){
            isSwipeRTL = mCurrentDelegate.isSwipeValidRightToLeft();
        }
        // Same grouping as isValidLeftToRight: isSwipingView() && ((dx < 0 && end strategy set) ||
        // delegate says RTL).
        if(isSwipingView() && (dx < 0 &&
                isStrategyValid(getStrategyForSwipe(SwipeState.RIGHT))
            || isSwipeRTL)){
            validSwipe = true;
        }
        return validSwipe;
    }

    private boolean isSwipingView(){
        // Only HorizontalSwipeLayout rows can show a swipe; any other row makes both direction
        // checks fail.
        boolean isHorizontal = mView instanceof HorizontalSwipeLayout;
        if(!isHorizontal){
            Log.d(LOG_TAG, "The swipe view in the container is not an instance of HorizontalSwipeLayout - no swipe will be visible");
        }
        return isHorizontal;
    }

    /**
     * Determine which way the swipe will go.
     * @param dx Current change in x.
     * @return Appropriate {@link SwipeState}.
     */
    SwipeState getSwipeState(float dx) {
        if(mCurrentDelegate != null){
            // The delegate decides whether a swipe already in progress may change direction.
            if(mCurrentDelegate.shouldReassessSwipeState()){
                return updateSwipeState(dx);
            }

                return mSwipeState;
        }else{
            return updateSwipeState(dx);
        }
    }

    /**
     * Determine which way the swipe will go.
     * @param dx Current change in x.
     * @return Appropriate {@link SwipeState}.
     */
    private SwipeState updateSwipeState(float dx) {
        // The slop applies only before a direction is chosen. With a slop of 8, dx = 5 gives NONE.
        // Once swiping, any dx is reassessed, so reversing the finger can switch from LEFT to
        // RIGHT. Left-to-right is tested first.
        if ((Math.abs(dx) > mSwipeSlop || isSwiping())) {
            // Side effect: the chosen direction also picks mCurrentDelegate (start delegate for
            // LEFT, end delegate for RIGHT).
            if(isValidLeftToRight(dx)){
                mCurrentDelegate = mStartSwipeDelegate;
                return SwipeState.LEFT;
            }else if(isValidRightToLeft(dx)){
                mCurrentDelegate = mEndSwipeDelegate;
                return SwipeState.RIGHT;
            }
            // If neither direction is valid, the previous state is kept rather than dropping back
            // to NONE.
            return mSwipeState;
        }
        return SwipeState.NONE;
    }

    /**
     * Use the position of the swipe to find the view within the container. Note,
     * this assumes there is a one-to-one matching between positions in the
     * container and views.
     * @param view Parent view.
     * @param x X position of touch event.
     * @param y Y position of touch event.
     * @return Child {@link View} under the given coordinates.
     */
    protected View getViewForContainer(View view, float x, float y) {
        View parentView = null;
        if(view instanceof RecyclerView){
            RecyclerView recyclerView = (RecyclerView)view;
            parentView = recyclerView.findChildViewUnder(x, y);
        }else if(view instanceof ListView){
            ListView listView = (ListView)view;
            // pointToPosition returns an adapter position, while children are indexed from the
            // first visible row. Position 12 with first visible 10 gives child 2. An out-of-range
            // index yields null.
            int listViewPosition = listView.pointToPosition((int) x, (int) y);
            int visiblePosition = listView.getFirstVisiblePosition();
            parentView = listView.getChildAt(listViewPosition - visiblePosition);
        }

        if(parentView == null){
            Log.e(LOG_TAG, "Unable to find the view to swipe. Please make sure the scrolling container is supported.");
        }
        return parentView;
    }

    /**
     * Determine if a swipe is in progress.
     * @return true if there is a swipe in progress; false otherwise.
     */
    protected boolean isSwiping() {
        return mSwipeState != SwipeState.NONE;
    }

    /**
     * Get the {@link SwipeStrategy} based on the current swipe direction.
     *
     * @param state The {@link SwipeState} to use to determine the swipe strategy.
     * @return SwipeStrategy for the given {@link SwipeState}, or null if not LEFT or RIGHT.
     */
    SwipeStrategy getStrategyForSwipe(SwipeState state) {
        SwipeStrategy strategy = null;
        switch(state) {
            case LEFT:
                strategy = mStartStrategy;
                break;
            case RIGHT:
                strategy = mEndStrategy;
                break;
            default:
                break;
        }
        return strategy;
    }

    /**
     * Get the swipe threshold for the given view.
     * @param view The view to use to derive the swipe threshold.
     * @return The swipe threshold for the given view. The value will be 0
     * if no threshold is set and the view passed in is null.
     */
    int getSwipeThreshold(View view){
        if(mSwipeThreshold == INVALID_SWIPE_THRESHOLD){
            if(view != null) {
                // Derived once and cached until reset. A row 600 px wide gives 300.
                mSwipeThreshold = view.getWidth() / 2;
            }else{
                // Without a view the threshold is 0 and stays cached until reset.
                mSwipeThreshold = 0;
            }
        }
        return mSwipeThreshold;
    }

    /**
     * Initialize the view or child views for this swipe. This method will be called for the first
     * {@link android.view.MotionEvent#ACTION_MOVE} in a swipe.
     */
    void initializeSwipingViews(){
        View container = mView;

        if (mSwipeLayoutView == null) {
            // The cast relies on mView being a HorizontalSwipeLayout.
            mSwipeLayoutView = (HorizontalSwipeLayout) container;
        }
        if(mSwipeLayoutDelegate == null){
            if(mCurrentDelegate != null){
                mSwipeLayoutDelegate = mCurrentDelegate.createLayoutDelegate();
            }

            // Both directions get a layout delegate, not only the active one, so either side can
            // be shown.
            if(mStartStrategy != null && mStartSwipeDelegate != null){
                mSwipeLayoutView.setStartLayoutDelegate(mStartSwipeDelegate.createLayoutDelegate());
            }

            if(mEndStrategy != null && mEndSwipeDelegate != null){
                mSwipeLayoutView.setEndLayoutDelegate(mEndSwipeDelegate.createLayoutDelegate());
            }
        }

        if (mContentView == null) {
            mContentView = container.findViewById(R.id.f_list_content);
            // Brought to the front so the content draws above the action views it slides over.
            mContentView.bringToFront();
        }
        if (mStartView == null && mStartStrategy != null) {
            // An existing start view in the row is reused; otherwise one is built from the
            // strategy's actions.
            mStartView = container.findViewById(mSwipeLayoutDelegate.getStartViewId());
            if(mStartView == null){
                mStartView = mSwipeLayoutView.createStartActionsView(mStartStrategy.getActions());
            }
        }
        if (mEndView == null && mEndStrategy != null) {
            // An existing end view in the row is reused; otherwise one is built from the
            // strategy's actions.
            mEndView = container.findViewById(mSwipeLayoutDelegate.getEndViewId());
            if(mEndView == null){
                mEndView = mSwipeLayoutView.createEndActionsView(mEndStrategy.getActions());
            }
        }
    }

    protected void hideSwipingViews() {
        if (mStartView != null) {
            mStartView.setVisibility(View.GONE);
        }
        if (mEndView != null) {
            mEndView.setVisibility(View.GONE);
        }
        if (mContentView != null) {
            mContentView.setTranslationX(0f);
        }
    }

    SwipeState getSwipeState() {
        return mSwipeState;
    }

    VelocityTracker getVelocity() {
        return mVelocity;
    }

    float getDownX() {
        return mDownX;
    }

    float getDownY() {
        return mDownY;
    }

    int getMinFlingVelocity() {
        return mMinFlingVelocity;
    }

    float getRawDownX() {
        return mRawDownX;
    }

    float getRawDownY() {
        return mRawDownY;
    }

    View getView() {
        return mView;
    }

    void setView(View view){
        mView = view;
    }

    View getContentView() {
        return mContentView;
    }

    View getStartView() {
        return mStartView;
    }

    View getEndView() {
        return mEndView;
    }

    SwipeVisualUpdater getCurrentAnimator() {
        return mCurrentAnimator;
    }

    int getSwipeSlop() {
        return mSwipeSlop;
    }


    void setSwipeState(SwipeState state){
        mSwipeState = state;
    }

    boolean isStrategyValid(SwipeStrategy strategy) {
        if (strategy != null){
                return true;
        }else{
            return false;
        }
    }

}
