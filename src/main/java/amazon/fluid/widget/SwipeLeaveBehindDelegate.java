/*
 * Lets a row's content view be dragged sideways to reveal a start or end leave-behind view, which
 * then stays open until it is closed by a drag, a tap outside it, a vertical scroll, a touch on
 * another view or a direct call. The touch callbacks (initializeNewSwipe, shouldSwipe, swipeView,
 * shouldFinishSwipe, finishSwipe) write the horizontal delta and a finished flag into one shared
 * state context and run the state machine, whose handlers move the content and return a state.
 * While the finger is down the content follows it directly; on release, threshold and fling tests
 * choose open or close, and each starts an animation whose listener later sets FULLY_VISIBLE or
 * resets the delegate. initializeNewSwipe must run first for each gesture, because it records the
 * content translation that the closing paths add the delta to.
 */
package amazon.fluid.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

/**
 * A {@link SwipeDelegate} implementation that supports swiping to open visible leave behind views.
 */
class SwipeLeaveBehindDelegate extends SwipeDelegate {

  private static final String LOG_TAG = SwipeLeaveBehindDelegate.class.getName();
  private static final boolean DEBUG = false;
  /**
   * Cap passed to computeCurrentVelocity, so the X velocity read on release never exceeds 1000 in
   * magnitude, in the units PIXELS_PER_SECOND selects.
   */
  private static final float MAX_DISMISS_VELOCITY = 1000.0f;
  /**
   * Velocity for closes that do not come from a release: a vertical scroll, a touch on another
   * view, and the forced close in dismissLeaveBehind.
   */
  private static final float PROGRAMMATIC_VELOCITY = 0.5f;

  /**
   * Starts HIDDEN. Its state is changed both by handler results when process runs and directly by
   * setState from the touch callbacks and animation listeners.
   */
  final SwipeLeaveBehindStateMachine mStateMachine = new SwipeLeaveBehindStateMachine(SwipeLeaveBehindStateMachine.State.HIDDEN);
  /**
   * One context reused for every gesture; it is reset at each down event and in
   * resetDelegateState, so the finished and dismiss flags never carry over between gestures.
   */
  private final SwipeLeaveBehindStateMachine.StateContext mStateContext = new SwipeLeaveBehindStateMachine.StateContext();
  /**
   * Scratch rect and location buffer shared by both hit tests (isTouchInLeaveBehindView and
   * doCloseSwipeFinished), refilled on every use.
   */
  private final Rect mTouchInLeaveBehindRect = new Rect();
  private final int[] mLocationOnScreen = new int[2];
  /**
   * Content translation at the down event. A drag that starts with a leave-behind already open
   * continues from it: end view open at -200 and a 50 px drag right gives -150 rather than 50.
   */
  private float mDownContentTranslationX;

  /**
   * Registers one handler for each of the six states. The two forced-close handlers clear the
   * listener's swipe state before delegating, and the methods they call clear it again.
   */
  SwipeLeaveBehindDelegate(final SwipeListener swipeListener) {
    super(swipeListener);

    // register state handlers
    mStateMachine.addStateHandler(SwipeLeaveBehindStateMachine.State.HIDDEN, new SwipeLeaveBehindStateMachine.StateHandler() {
      @Override
      public SwipeLeaveBehindStateMachine.State process(SwipeLeaveBehindStateMachine.StateContext stateContext) {
        return doStateHidden(stateContext);
      }
    });
    mStateMachine.addStateHandler(SwipeLeaveBehindStateMachine.State.OPENING, new SwipeLeaveBehindStateMachine.StateHandler() {
      @Override
      public SwipeLeaveBehindStateMachine.State process(SwipeLeaveBehindStateMachine.StateContext stateContext) {
        return doStateOpening(stateContext);
      }
    });
    mStateMachine.addStateHandler(SwipeLeaveBehindStateMachine.State.CLOSING, new SwipeLeaveBehindStateMachine.StateHandler() {
      @Override
      public SwipeLeaveBehindStateMachine.State process(SwipeLeaveBehindStateMachine.StateContext stateContext) {
        return doStateClosing(stateContext);
      }
    });
    mStateMachine.addStateHandler(SwipeLeaveBehindStateMachine.State.FULLY_VISIBLE, new SwipeLeaveBehindStateMachine.StateHandler() {
      @Override
      public SwipeLeaveBehindStateMachine.State process(SwipeLeaveBehindStateMachine.StateContext stateContext) {
        return doStateFullyVisible(stateContext);
      }
    });
    mStateMachine.addStateHandler(SwipeLeaveBehindStateMachine.State.FULLY_VISIBLE_BUT_SHOULD_BE_DISMISSED, new SwipeLeaveBehindStateMachine.StateHandler() {
      @Override
      public SwipeLeaveBehindStateMachine.State process(SwipeLeaveBehindStateMachine.StateContext stateContext) {
        mSwipeListener.setSwipeState(SwipeListener.SwipeState.NONE);
        return doStateFullyVisibleButShouldBeDismissed(stateContext);
      }
    });
    mStateMachine.addStateHandler(SwipeLeaveBehindStateMachine.State.PROGRAMMATIC_CLOSE, new SwipeLeaveBehindStateMachine.StateHandler() {
      @Override
      public SwipeLeaveBehindStateMachine.State process(SwipeLeaveBehindStateMachine.StateContext stateContext) {
        mSwipeListener.setSwipeState(SwipeListener.SwipeState.NONE);
        return doStateProgrammaticClose(stateContext);
      }
    });
  }

  @Override
  public void resetDelegateState() {
    // Runs after a completed close animation; it clears the base state, the down translation, the
    // shared context and the state machine in that order.
    if (DEBUG) Log.d(LOG_TAG, "Reset state: " + mStateMachine.getState());

    super.resetDelegateState();
    mDownContentTranslationX = 0.0f;
    mStateContext.reset();
    mStateMachine.reset();
  }

  @Override
  public boolean initializeNewSwipe(final View previousView, final View swipingView, MotionEvent event) {
    // The base class decides interception first; that result stands unless a leave-behind is fully
    // open.
    boolean isInterceptingTouches = super.initializeNewSwipe(previousView, swipingView, event);
    // Reset before setView so the new view is the only value carried from the previous gesture.
    mStateContext.reset();
    mStateContext.setView(swipingView);

    final View contentView = mSwipeListener.getContentView();
    // With no content view the previous down translation is kept.
    if (contentView != null) {
      mDownContentTranslationX = contentView.getTranslationX();
    }

    // check to see if we touched inside the leave behind area if it's fully visible
    if (SwipeLeaveBehindStateMachine.State.FULLY_VISIBLE.equals(mStateMachine.getState())) {
      // A touch inside the open leave-behind is not intercepted so its own children get it; a
      // touch outside is intercepted so the delegate can close the leave-behind.
      if (isTouchInLeaveBehindView(event)) {
        isInterceptingTouches = false;
        if (DEBUG) Log.d(LOG_TAG, "touch: INSIDE leave behind view. NOT Intercepting touch events.");
      } else {
        isInterceptingTouches = true;
        if (DEBUG) Log.d(LOG_TAG, "touch: OUTSIDE leave behind view. Intercepting touch events.");
      }
    }

    if (DEBUG) Log.d(LOG_TAG, "initializeNewSwipe (on Down event): state=" + mStateMachine.getState());

    return isInterceptingTouches;
  }

  @Override
  public boolean shouldSwipe(final MotionEvent event) {
    // if the touch event processing should not be done because the touched down event point was
    // inside the leave behind area, then don't do any touch processing
    if (SwipeLeaveBehindStateMachine.State.FULLY_VISIBLE.equals(mStateMachine.getState()) &&
      isTouchInLeaveBehindView(event)){
      return false;
    }

    // Returns true only for a horizontal move past the slop. Example: slop 8, dx 12, dy 5 counts
    // as horizontal; dx 6, dy 6 is not swiping at all, and equal dx and dy above the slop is
    // neither horizontal nor vertical.
    boolean isSwiping = false;
    final float deltaX = Math.abs(event.getX() - mSwipeListener.getDownX());
    final float deltaY = Math.abs(event.getY() - mSwipeListener.getDownY());

    // moved beyond the swipe slop in either direction
    if (deltaX > mSwipeListener.getSwipeSlop() || deltaY > mSwipeListener.getSwipeSlop()) {
      isSwiping = true;
    }

    final boolean isHorizontalScroll = deltaX > deltaY && isSwiping;
    final boolean isVerticalScroll = deltaY > deltaX && isSwiping;

    if (SwipeLeaveBehindStateMachine.State.FULLY_VISIBLE.equals(mStateMachine.getState())) {
      if (DEBUG) {
        SwipeLogUtil.dumpTouchInfo(LOG_TAG, "shouldSwipe", event, mSwipeListener.getDownX(), mSwipeListener.getDownY());
        Log.d(LOG_TAG, "shouldSwipe: Swiping horizontally? " + isHorizontalScroll + ", vertically? " + isVerticalScroll + ". state is FULLY_VISIBLE");
      }
      if (isVerticalScroll) {
        // scrolling vertically while the leave behind is open closes it
        if (DEBUG) Log.d(LOG_TAG, "shouldSwipe: Scrolling vertically. Closing leave behind.");
        // close returns CLOSING, or HIDDEN when nothing is open, and it is applied with setState
        // because no process call follows here.
        mStateMachine.setState(close(PROGRAMMATIC_VELOCITY));

        return false;
      }
    }

    return isHorizontalScroll;
  }

  @Override
  public void swipeView(final float delta) {
    if (DEBUG) Log.d(LOG_TAG, "swiping view by: " + delta + ", swipe state: " + mSwipeListener.getSwipeState());

    // The delta is measured from the down point; the current state's handler turns it into a
    // content translation.
    mStateContext.setDeltaX(delta);
    mStateMachine.process(mStateContext);
  }

  @Override
  public boolean shouldFinishSwipe(final View touchedView, final MotionEvent event) {
    // if the touch event processing should not be done because the touched down event point was
    // inside the leave behind area, then don't do any touch processing
    if (SwipeLeaveBehindStateMachine.State.FULLY_VISIBLE.equals(mStateMachine.getState()) &&
      isTouchInLeaveBehindView(event)) {
      if (DEBUG) Log.d(LOG_TAG, "shouldFinishSwipe: state: " + mStateMachine.getState() + ", touch: INSIDE leave behind view. NOT intercepting touch events. event: " + event);
      return false;
    }

    // if the touched down event point was outside the leave behind area while it is open or
    // closing, then dismiss the leave behind
    if (SwipeLeaveBehindStateMachine.State.FULLY_VISIBLE.equals(mStateMachine.getState()) ||
      SwipeLeaveBehindStateMachine.State.CLOSING.equals(mStateMachine.getState())) {
      if (DEBUG) Log.d(LOG_TAG, "shouldFinishSwipe: state: " + mStateMachine.getState() +
        ", touch: OUTSIDE leave behind view. NOT Intercepting touch events. event: " + SwipeLogUtil.actionToString(event.getAction()));
      // Forcing this state makes the finishSwipe call below run the dismiss handler, which closes
      // the leave-behind whatever the delta is.
      mStateMachine.setState(SwipeLeaveBehindStateMachine.State.FULLY_VISIBLE_BUT_SHOULD_BE_DISMISSED);
      finishSwipe(event);
      return false;
    }

    Log.d(LOG_TAG, "shouldFinishSwipe: state: " + mStateMachine.getState());
    return super.shouldFinishSwipe(touchedView, event);
  }

  @Override
  public void finishSwipe(final MotionEvent event) {
    if (DEBUG) Log.d(LOG_TAG, "finishSwipe: " + mSwipeListener.getView());

    // Does nothing when there is no swiping view or no strategy for the current swipe state.
    final View swipingView = mSwipeListener.getView();
    if (swipingView != null) {
      if (DEBUG) Log.d(LOG_TAG, "finishSwipe: Processing event... " + SwipeLogUtil.actionToString(event.getAction()) + ", state: " + mStateMachine.getState());
      final SwipeStrategy swipeStrategy = mSwipeListener.getStrategyForSwipe(mSwipeListener.getSwipeState());
      if (swipeStrategy != null) {
        final float deltaX = event.getX() - mSwipeListener.getDownX();

        mStateContext.setDeltaX(deltaX);
        // The finished flag sends the OPENING, CLOSING and FULLY_VISIBLE handlers down their
        // release branches instead of following the finger.
        mStateContext.setSwipeFinished(true);
        mStateMachine.process(mStateContext);
      }
    }
  }

  @Override
  public SwipeLayoutDelegate createLayoutDelegate() {
    // The same shared instance is returned on every call.
    return LeaveBehindSwipeLayoutDelegate.getInstance();
  }

  @Override
  public boolean isSwipeValidLeftToRight() {
    // False while HIDDEN; otherwise true only if the start view is visible.
    return !SwipeLeaveBehindStateMachine.State.HIDDEN.equals(mStateMachine.getState()) &&
            isStartViewVisible();
  }

  @Override
  public boolean isSwipeValidRightToLeft() {
    // False while HIDDEN; otherwise true only if the end view is visible.
    return !SwipeLeaveBehindStateMachine.State.HIDDEN.equals(mStateMachine.getState()) &&
            isEndViewVisible();
  }

  @Override
  public boolean shouldReassessSwipeState() {
    // The swipe direction is re-evaluated only while HIDDEN, so once a leave-behind is partly or
    // fully shown the direction stays fixed.
    return mStateMachine.getState() == SwipeLeaveBehindStateMachine.State.HIDDEN;
  }

  @Override
  protected void touchedViewChanged() {
    if (DEBUG) Log.d(LOG_TAG, "SwipeLeaveBehindDelegate, touchViewChanged");

    // if another view is touched while we are open or opening, close ourselves
    // programmatically so we don't leave ourselves in a weird state.
    final View contentView = mSwipeListener.getContentView();
    // Any state other than HIDDEN or CLOSING, with a content view present, is closed at the
    // programmatic velocity before the listener state is reset; otherwise the base behavior runs.
    if (contentView != null &&
      !SwipeLeaveBehindStateMachine.State.HIDDEN.equals(mStateMachine.getState()) &&
      !SwipeLeaveBehindStateMachine.State.CLOSING.equals(mStateMachine.getState())) {

      if (DEBUG) Log.d(LOG_TAG, "touchedViewChanged: Closing leave behind since it was open. state: " + mStateMachine.getState());

      mStateMachine.setState(close(PROGRAMMATIC_VELOCITY));
      mSwipeListener.resetState(false);
    } else {
      super.touchedViewChanged();
    }
  }

  @Override
  protected int getOpenPositionForSwipe(final SwipeListener.SwipeState swipeState) {
    // The content view is dereferenced without a check, so this needs a non-null content view.
    final View contentView = mSwipeListener.getContentView();
    // AT_MOST specs let the leave-behind measure its natural size without exceeding the content's
    // bounds.
    final int parentWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(contentView.getWidth(), View.MeasureSpec.AT_MOST);
    final int parentHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(contentView.getHeight(), View.MeasureSpec.AT_MOST);

    final View startView = mSwipeListener.getStartView();
    final View endView = mSwipeListener.getEndView();

    int openPosition = 0;
    if (swipeState == SwipeListener.SwipeState.LEFT && startView != null) {
      // Sets the layout width to WRAP_CONTENT on the view's own params, and the change stays after
      // measuring.
      startView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
      startView.measure(parentWidthMeasureSpec, parentHeightMeasureSpec);

      // LEFT opens to the positive start width and RIGHT to the negative end width; any other
      // state or a missing view gives 0. Example: an end view measuring 180 gives -180.
      openPosition = startView.getMeasuredWidth();
    } else if (swipeState == SwipeListener.SwipeState.RIGHT && endView != null) {
      endView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
      endView.measure(parentWidthMeasureSpec, parentHeightMeasureSpec);

      openPosition = -endView.getMeasuredWidth();
    }

    return openPosition;
  }

  private void translateTo(final float to) {
    // Moves the content immediately; with no current animator nothing moves.
    final SwipeVisualUpdater animator = mSwipeListener.getCurrentAnimator();
    if (animator != null) {
      animator.translateTo(to, mSwipeListener.getSwipeState());
    }
  }

  private void animateTranslateTo(final float velocity, final int to, final AnimatorListenerAdapter animatorListener, SwipeListener.SwipeState swipeState) {
    // With no current animator no animation starts, so the listeners never fire and the state
    // machine stays in OPENING or CLOSING.
    final SwipeVisualUpdater animator = mSwipeListener.getCurrentAnimator();
    if (animator != null) {
      animator.setVelocity(velocity);
      animator.setAnimatorListener(animatorListener);

      // Use the state that matches the visible leave behind view rather than the state in the
      // swipe listener, which may already have been reset to "NONE".
      if (isEndViewVisible()) {
        // When neither view is visible, the state passed in is used unchanged.
        swipeState = SwipeListener.SwipeState.RIGHT;
      } else if (isStartViewVisible()) {
        swipeState = SwipeListener.SwipeState.LEFT;
      }

      animator.animateTranslateTo(to, swipeState);
    }
  }

  private float getXVelocity() {
    // Requires the listener's velocity tracker to be non-null; the read is capped by
    // MAX_DISMISS_VELOCITY.
    final VelocityTracker velocityTracker = mSwipeListener.getVelocity();
    velocityTracker.computeCurrentVelocity(PIXELS_PER_SECOND, MAX_DISMISS_VELOCITY);
    return velocityTracker.getXVelocity();
  }

  private SwipeLeaveBehindStateMachine.State openStartView(final float deltaX) {
    // opening the start view (i.e. the start leave behind) is done by swiping right
    final SwipeLeaveBehindStateMachine.State nextState = SwipeLeaveBehindStateMachine.State.OPENING;

    if (DEBUG) Log.d(LOG_TAG, "openStartView: deltaX: " + deltaX + ", translation x: " + mSwipeListener.getContentView().getTranslationX() + ", next state: " + nextState);

    // we dont allow the view to move beyond the parent container.
    translateTo(Math.max(0, deltaX));

    return nextState;
  }

  private SwipeLeaveBehindStateMachine.State closeStartView(final float deltaX) {
    // closing start view view (i.e. closing start leave behind), should be allowed when
    // swiping right until it reaches 0
    final SwipeLeaveBehindStateMachine.State nextState = SwipeLeaveBehindStateMachine.State.CLOSING;
    // Example: start view open at 200, dragging left 80 gives 120; dragging left 250 gives 0
    // instead of -50.
    final float adjustedDeltaX = Math.max(0, mDownContentTranslationX + deltaX);

    if (DEBUG) Log.d(LOG_TAG, "closeStartView: deltaX: " + deltaX +
      ", original translation x: " + mDownContentTranslationX +
      ", content view translation x: " + mSwipeListener.getContentView().getTranslationX() +
      ", adjustedDeltaX: " + adjustedDeltaX +
      ", mDownX: " + mSwipeListener.getDownX() +
      ", adjusted delta x: " + adjustedDeltaX +
      ", next state: " + nextState);

    translateTo(adjustedDeltaX);

    return nextState;
  }

  private SwipeLeaveBehindStateMachine.State openEndView(final float deltaX) {
    // opening the end view (i.e. the end leave behind) is done by swiping left
    final float adjustedDeltaX = Math.min(0, deltaX);
    final SwipeLeaveBehindStateMachine.State nextState = SwipeLeaveBehindStateMachine.State.OPENING;

    if (DEBUG) Log.d(LOG_TAG, "openEndView: deltaX: " + deltaX +
      ", translation x: " + mSwipeListener.getContentView().getTranslationX() +
      ", adjusted delta x: " + adjustedDeltaX +
      ", next state: " + nextState);

    translateTo(adjustedDeltaX);

    return nextState;
  }

  private SwipeLeaveBehindStateMachine.State closeEndView(final float deltaX) {
    // closing end view view (i.e. closing end leave behind), should be allowed when
    // swiping left until it reaches 0
    final SwipeLeaveBehindStateMachine.State nextState = SwipeLeaveBehindStateMachine.State.CLOSING;
    // Unlike closeStartView, the clamp direction here depends on which leave-behind is visible.
    final float adjustedDeltaX = getAdjustedCloseDeltaX(mSwipeListener.getSwipeState(), deltaX, mDownContentTranslationX);

    if (DEBUG) Log.d(LOG_TAG, "closeEndView: deltaX: " + deltaX +
      ", original translation x: " + mDownContentTranslationX +
      ", content view translation x: " + mSwipeListener.getContentView().getTranslationX() +
      ", adjustedDeltaX: " + adjustedDeltaX +
      ", mDownX: " + mSwipeListener.getSwipeState() +
      ", next state: " + nextState);

    translateTo(adjustedDeltaX);

    return nextState;
  }

  private SwipeLeaveBehindStateMachine.State hideViews() {
    // move to hidden start position unanimated...
    final SwipeLeaveBehindStateMachine.State nextState = SwipeLeaveBehindStateMachine.State.HIDDEN;
    if (DEBUG) Log.d(LOG_TAG, "hideViews: next state: " + nextState);
    // Snaps back without animation: the views are reinitialized, then hidden, and HIDDEN is
    // returned.
    mSwipeListener.initializeSwipingViews();
    mSwipeListener.hideSwipingViews();

    return nextState;
  }

  private SwipeLeaveBehindStateMachine.State doStateHidden(final SwipeLeaveBehindStateMachine.StateContext stateContext) {
    if (DEBUG) Log.d(LOG_TAG, "doStateHidden");

    float deltaX = stateContext.getDeltaX();
    final SwipeListener.SwipeState swipeState = mSwipeListener.getSwipeState();
    // LEFT opens the start view (positive translation), RIGHT opens the end view (negative
    // translation), and NONE hides everything.
    switch (swipeState) {
      case LEFT:
        return openStartView(deltaX);
      case RIGHT:
        return openEndView(deltaX);
      case NONE:
      default:
        return hideViews();
    }
  }

  private SwipeLeaveBehindStateMachine.State doStateOpening(final SwipeLeaveBehindStateMachine.StateContext stateContext) {
    if (DEBUG) Log.d(LOG_TAG, "doStateOpening");

    // process the motion event's swipe end if it is finished...
    if (stateContext.isSwipeFinished()) {
      if (DEBUG) Log.d(LOG_TAG, "doStateOpening: Swipe is finished.");
      return doOpenSwipeFinished(stateContext);
    }

    if (DEBUG) Log.d(LOG_TAG, "doStateOpening: Swipe is not finished. Still opening.");
    final float deltaX = stateContext.getDeltaX();
    final SwipeListener.SwipeState swipeState = mSwipeListener.getSwipeState();
    // While dragging, the view that is already visible keeps opening, even if the swipe state
    // names the other direction.
    switch (swipeState) {
      case LEFT:
        return isStartViewVisible() ? openStartView(deltaX) : openEndView(deltaX);
      case RIGHT:
        return isEndViewVisible() ? openEndView(deltaX) : openStartView(deltaX);
      case NONE:
      default:
        return hideViews();
    }
  }

  private SwipeLeaveBehindStateMachine.State doOpenSwipeFinished(final SwipeLeaveBehindStateMachine.StateContext stateContext) {
    final float deltaX = stateContext.getDeltaX();
    // Only the distance from the down point counts here, because an opening drag starts from a
    // closed position.
    final float adjustedDeltaX = Math.abs(deltaX);
    final SwipeListener.SwipeState swipeState = mSwipeListener.getSwipeState();
    final float leaveBehindThreshold = mSwipeListener.getSwipeThreshold(getViewForSwipe(swipeState));

    // Example: threshold 100, release at 130 px with no closing fling opens the view; at 60 px it
    // opens only on an opening fling.
    final boolean meetsLeaveBehindThreshold = adjustedDeltaX > leaveBehindThreshold;

    float velocity = getXVelocity();
    final FlingContext flingContext = new FlingContext(velocity, mSwipeListener.getMinFlingVelocity(), swipeState);
    boolean closingFling = flingContext.isClosingFling();
    final boolean openingFling = flingContext.isOpeningFling();

    // we close the leave behind view on a closing fling or if we have met neither the open threshold nor an opening fling
    SwipeLeaveBehindStateMachine.State nextState;
    // A closing fling overrides both the threshold and an opening fling.
    if ((meetsLeaveBehindThreshold || openingFling) && !closingFling) {
      nextState = open(velocity);

      if (DEBUG) Log.d(LOG_TAG, "doOpenSwipeFinished: Animate view open. meetsLeaveBehindThreshold: " + meetsLeaveBehindThreshold + ", openingFling: " + openingFling + ", closingFling: " + closingFling +
        ", threshold: " + leaveBehindThreshold +
        ", delta x: " + deltaX +
        ", content translation x: " + mSwipeListener.getContentView().getTranslationX() +
        ", velocity is: " + velocity +
        ", state: " + swipeState);

    } else {
      nextState = close(velocity);

      if (DEBUG) Log.d(LOG_TAG, "doOpenSwipeFinished: Animate view closed. meetsLeaveBehindThreshold: " + meetsLeaveBehindThreshold + ", openingFling: " + openingFling + ", closingFling: " + closingFling +
        ", translation x by: " + -mSwipeListener.getContentView().getTranslationX() +
        ", threshold: " + leaveBehindThreshold +
        ", delta x: " + deltaX +
        ", velocity is: " + velocity +
        ", state: " + swipeState);
    }

    return nextState;
  }

  private SwipeLeaveBehindStateMachine.State doStateClosing(final SwipeLeaveBehindStateMachine.StateContext stateContext) {
    if (DEBUG) Log.d(LOG_TAG, "doStateClosing");

    // process the motion event's swipe end if it is finished...
    if (stateContext.isSwipeFinished()) {
      if (DEBUG) Log.d(LOG_TAG, "doStateClosing: Swipe is finished.");
      return doCloseSwipeFinished(stateContext);
    }

    // Same routing as doStateOpening, but the drag is added to the down translation so it starts
    // from the open position.
    final float deltaX = stateContext.getDeltaX();
    final SwipeListener.SwipeState swipeState = mSwipeListener.getSwipeState();
    switch (swipeState) {
      case LEFT:
        return isStartViewVisible() ? closeStartView(deltaX) : closeEndView(deltaX);
      case RIGHT:
        return isEndViewVisible() ? closeEndView(deltaX) : closeStartView(deltaX);
      case NONE:
      default:
        return hideViews();
    }
  }

  private SwipeLeaveBehindStateMachine.State doCloseSwipeFinished(final SwipeLeaveBehindStateMachine.StateContext stateContext) {
    final float deltaX = stateContext.getDeltaX();
    final float absoluteDeltaX = Math.abs(deltaX);
    final SwipeListener.SwipeState swipeState = mSwipeListener.getSwipeState();
    // This is the offset left after the drag, not the drag distance. Example: end view open at
    // -200, dragging right 150 leaves -50.
    final float adjustedDeltaX = getAdjustedCloseDeltaX(swipeState, deltaX, mDownContentTranslationX);
    final float leaveBehindThreshold = mSwipeListener.getSwipeThreshold(getViewForSwipe(swipeState));

    // Continuing the example: with threshold 100, |-50| is below it, so the close test passes.
    final boolean meetsLeaveBehindThreshold = meetsClosingThreshold(adjustedDeltaX, leaveBehindThreshold);

    float velocity = getXVelocity();
    final FlingContext flingContext = new FlingContext(velocity, mSwipeListener.getMinFlingVelocity(), swipeState);
    final View viewForSwipe = getViewForSwipe(swipeState);
    boolean touchedOutsideLeaveBehindView = false;
    // The down point is tested in screen coordinates against the leave-behind's current on-screen
    // bounds.
    if (viewForSwipe != null) {
      viewForSwipe.getLocationOnScreen(mLocationOnScreen);
      mTouchInLeaveBehindRect.set(mLocationOnScreen[0], mLocationOnScreen[1], mLocationOnScreen[0] + viewForSwipe.getWidth(), mLocationOnScreen[1] + viewForSwipe.getHeight());
      touchedOutsideLeaveBehindView = !mTouchInLeaveBehindRect.contains((int)mSwipeListener.getRawDownX(), (int)mSwipeListener.getRawDownY());
    }

    final boolean closingFling = flingContext.isClosingFling();
    final boolean openingFling = flingContext.isOpeningFling();

    // we close the leave behind view on a closing fling, if the closing threshold was met, if it
    // should be dismissed, or if the user tapped outside the leave behind area; an opening fling
    // keeps it open.
    final boolean shouldDismiss = stateContext.shouldDismissLeaveBehind();
    SwipeLeaveBehindStateMachine.State nextState;

    // A release closes when the remaining offset is under the threshold, on a closing fling, after
    // a tap of under 1 px that began outside the leave-behind, or when dismissal was requested; an
    // opening fling overrides all of these and the view animates back open.
    if ((meetsLeaveBehindThreshold || closingFling || (touchedOutsideLeaveBehindView && absoluteDeltaX < 1)|| shouldDismiss) && !openingFling) {
      nextState = close(velocity);

      if (DEBUG) Log.d(LOG_TAG, "doCloseSwipeFinished: Animate view closed. meetsLeaveBehindThreshold: " + meetsLeaveBehindThreshold + ", openingFling: " + openingFling + ", closingFling: " + closingFling +
        ", touchedOutsideOfLeaveBehindView: " + touchedOutsideLeaveBehindView + ", shouldDismissLeaveBehind: " + shouldDismiss +
        ", deltaX: " + deltaX +
        ", content translation x: " + mSwipeListener.getContentView().getTranslationX() +
        ", threshold: " + leaveBehindThreshold +
        ", adjusted delta x: " + adjustedDeltaX +
        ", velocity is: " + velocity +
        ", state: " + swipeState);

    } else {
      nextState = open(velocity);

      if (DEBUG) Log.d(LOG_TAG, "doCloseSwipeFinished: Animate view open. meetsLeaveBehindThreshold: " + meetsLeaveBehindThreshold + ", openingFling: " + openingFling + ", closingFling: " + closingFling +
        ", touchedOutsideOfLeaveBehindView: " + touchedOutsideLeaveBehindView + ", shouldDismissLeaveBehind: " + shouldDismiss +
        ", deltaX: " + deltaX +
        ", content translation x: " + mSwipeListener.getContentView().getTranslationX() +
        ", threshold: " + leaveBehindThreshold +
        ", adjusted delta x: " + adjustedDeltaX +
        ", velocity is: " + velocity +
        ", state: " + swipeState);
    }

    return nextState;
  }

  private SwipeLeaveBehindStateMachine.State doStateFullyVisible(final SwipeLeaveBehindStateMachine.StateContext stateContext) {
    if (DEBUG) Log.d(LOG_TAG, "doStateFullyVisible");

    // process the motion event's swipe end if it is finished...
    if (stateContext.isSwipeFinished()) {
      if (DEBUG) Log.d(LOG_TAG, "doStateFullyVisible: Swipe is finished.");
      return doCloseSwipeFinished(stateContext);
    }

    // Dragging an open leave-behind is treated as closing it, from the down translation.
    final float deltaX = stateContext.getDeltaX();
    final SwipeListener.SwipeState swipeState = mSwipeListener.getSwipeState();
    switch (swipeState) {
      case LEFT:
        return isStartViewVisible() ? closeStartView(deltaX) : closeEndView(deltaX);
      case RIGHT:
        return isEndViewVisible() ? closeEndView(deltaX) : closeStartView(deltaX);
      case NONE:
      default:
        return hideViews();
    }
  }

  private SwipeLeaveBehindStateMachine.State doStateFullyVisibleButShouldBeDismissed(final SwipeLeaveBehindStateMachine.StateContext stateContext) {
    if (DEBUG) Log.d(LOG_TAG, "doStateFullyVisibleButShouldBeDismissed");
    // Also sets the dismiss flag in the context, so a later doCloseSwipeFinished with the same
    // context closes the view.
    stateContext.setDismissLeaveBehind(true);
    mSwipeListener.setSwipeState(SwipeListener.SwipeState.NONE);

    // Uses the release velocity for the close animation, unlike a programmatic close.
    final float velocity = getXVelocity();
    return close(velocity);
  }

  private SwipeLeaveBehindStateMachine.State doStateProgrammaticClose(final SwipeLeaveBehindStateMachine.StateContext stateContext) {
    if (DEBUG) Log.d(LOG_TAG, "doStateProgrammaticClose");
    mSwipeListener.setSwipeState(SwipeListener.SwipeState.NONE);

    // Closes at a fixed velocity regardless of the current gesture.
    return close(PROGRAMMATIC_VELOCITY);
  }

  private SwipeLeaveBehindStateMachine.State open(final float velocity) {
    if (DEBUG) Log.d(LOG_TAG, "open");
    // let the listeners know we fully revealed the leave behind
    notifyRevealListener();

    final SwipeListener.SwipeState swipeState = mSwipeListener.getSwipeState();
    final int openPosition = getOpenPositionForSwipe(swipeState);
    // Returns OPENING; FULLY_VISIBLE is set only by the open listener when the animation ends
    // without being cancelled.
    animateTranslateTo(velocity, openPosition, mAnimatorListenerOpen, swipeState);

    return SwipeLeaveBehindStateMachine.State.OPENING;
  }

  private SwipeLeaveBehindStateMachine.State close(final float velocity) {
    final View contentView = mSwipeListener.getContentView();
    // Nothing is animated when there is no content view, the content is at translation 0, or
    // neither leave-behind is visible; the state goes straight to HIDDEN.
    if (contentView == null ||
            contentView.getTranslationX() == 0 ||
            !isStartViewVisible() && !isEndViewVisible()) {
      if (DEBUG) Log.d(LOG_TAG, "close: already closed");
      mSwipeListener.setSwipeState(SwipeListener.SwipeState.NONE);
      return SwipeLeaveBehindStateMachine.State.HIDDEN;
    }

    if (DEBUG) Log.d(LOG_TAG, "close");

    SwipeListener.SwipeState swipeState = mSwipeListener.getSwipeState();
    // The animation gets the swipe state before it is cleared to NONE on the next line.
    int position = getClosedPositionForSwipe(swipeState);

    animateTranslateTo(velocity, position, mAnimatorListenerClose, swipeState);
    mSwipeListener.setSwipeState(SwipeListener.SwipeState.NONE);

    return SwipeLeaveBehindStateMachine.State.CLOSING;
  }

  private final AnimatorListenerAdapter mAnimatorListenerOpen = new AnimationListenerAdapter() {
    @Override
    public void onAnimationEnd(final Animator animation) {
      super.onAnimationEnd(animation);

      if (DEBUG) Log.d(LOG_TAG, "Open animation: onAnimationEnd. mCancelled: " + mCancelled);

      // A cancelled open animation leaves the state at OPENING and does not report a swipe end.
      if (!mCancelled) {
        // the open animation completed, so the leave behind is now fully visible
        mStateMachine.setState(SwipeLeaveBehindStateMachine.State.FULLY_VISIBLE);
        callSwipeEnd();
      }
    }
  };

  /* package */ static void setHasTransientState(View view, boolean hasTransientState) {
    // Marks the view as having transient state; the close listener sets it at animation start and
    // clears it at animation end.
    view.setHasTransientState(hasTransientState);
  }

  private final AnimatorListenerAdapter mAnimatorListenerClose = new AnimationListenerAdapter() {
    @Override
    public void onAnimationStart(Animator animation) {
      super.onAnimationStart(animation);

      // Close animation affects the translation of the view being scrolled. Mark the view as
      // having transient state while the animation runs so it isn't reused in the meantime.
      final View view = mSwipeListener.getView();
      if (view != null) {
        // Set at the start of the close animation and cleared when it ends.
        setHasTransientState(view, true);
      }
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
      if (DEBUG) Log.d(LOG_TAG, "Close animation: onAnimationEnd. mCancelled: " + mCancelled);

      final View view = mSwipeListener.getView();
      if (view != null) {
        // Cleared before the cancellation check, so the view is released whether or not the
        // animation was cancelled.
        setHasTransientState(view, false);
      }

      if (!mCancelled) {
        // Only a completed close reports the swipe end, notifies the dismiss listener and then
        // resets the delegate; a cancelled close leaves the state at CLOSING.
        callSwipeEnd();
        notifyDismissListener();
        resetDelegateState();
      }

      super.onAnimationEnd(animation);
    }
  };

  private void notifyRevealListener() {
    // The strategy comes from whichever leave-behind is visible; with neither visible, no listener
    // is called.
    SwipeStrategy swipeStrategy = getStrategyForVisibleLeaveBehind();
    if (swipeStrategy != null) {
      SwipeStrategy.SwipeListener swipeListener = swipeStrategy.getSwipeListener();
      if (swipeListener != null) {
        if (DEBUG) Log.d(LOG_TAG, "Notifying SwipeLeaveBehindRevealListener#onReveal");
        swipeListener.onReveal();
      }
    }
  }

  private void notifyDismissListener() {
    // Picks the strategy the same way as the reveal notification.
    SwipeStrategy swipeStrategy = getStrategyForVisibleLeaveBehind();
    if (swipeStrategy != null) {
      SwipeStrategy.SwipeListener swipeListener = swipeStrategy.getSwipeListener();
      if (swipeListener != null) {
        if (DEBUG) Log.d(LOG_TAG, "Notifying SwipeLeaveBehindDismissListener#onDismiss");
        swipeListener.onDismiss();
      }
    }
  }

  private SwipeStrategy getStrategyForVisibleLeaveBehind() {
    // The start view is checked first, so it wins if both are visible.
    if (isStartViewVisible()) {
      return mSwipeListener.getStartStrategy();
    }
    else if (isEndViewVisible()) {
      return mSwipeListener.getEndStrategy();
    }
    return null;
  }

  private boolean isTouchInLeaveBehindView(final MotionEvent event) {
    // Uses raw screen coordinates, truncated to int, to match the getLocationOnScreen rect.
    final float touchedXPosition = event.getRawX();
    final float touchedYPosition = event.getRawY();

    View leaveBehindView = null;
    if (isStartViewVisible()) {
      leaveBehindView = mSwipeListener.getStartView();
    }

    // Checked after the start view, so here the end view wins if both are visible, unlike
    // getStrategyForVisibleLeaveBehind.
    if (isEndViewVisible()) {
      leaveBehindView = mSwipeListener.getEndView();
    }

    if (leaveBehindView == null) {
      return false;
    }

    leaveBehindView.getLocationOnScreen(mLocationOnScreen);
    mTouchInLeaveBehindRect.set(mLocationOnScreen[0], mLocationOnScreen[1], mLocationOnScreen[0] + leaveBehindView.getWidth(), mLocationOnScreen[1] + leaveBehindView.getHeight());

    return mTouchInLeaveBehindRect.contains((int)touchedXPosition, (int)touchedYPosition);
  }

  /**
   * Get the delta X that accounts for the current pixel offset of the content when the user
   * lifts their finger off the view.
   * @param swipeState The current swipe state
   * @param deltaX The delta X to adjust
   * @param contentDownTranslation The translation of the content view at the down event
   * @return the adjusted delta X accounting for the translation of the content view at the down event
   */
  private float getAdjustedCloseDeltaX(final SwipeListener.SwipeState swipeState, final float deltaX, final float contentDownTranslation) {
    float adjustedDeltaX = deltaX;

    // Both LEFT and RIGHT clamp by which view is visible: at least 0 when the start view shows,
    // otherwise at most 0; NONE returns the delta unchanged. Example: start open at 200 with a
    // delta of -260 gives 0.
    switch (swipeState) {
      case LEFT:
      {
        // closing start view view (i.e. closing start leave behind view), should be allowed when
        // swiping right until it reaches 0
        if (isStartViewVisible()) {
          adjustedDeltaX = Math.max(0, contentDownTranslation + deltaX);
        } else {
          adjustedDeltaX = Math.min(0, contentDownTranslation + deltaX);
        }
        break;
      }
      case RIGHT:
      {
        // closing end view view (i.e. closing end view leave behind), should be allowed when
        // swiping left until it reaches 0
        if (isStartViewVisible()) {
          adjustedDeltaX = Math.max(0, contentDownTranslation + deltaX);
        } else {
          adjustedDeltaX = Math.min(0, contentDownTranslation + deltaX);
        }
        break;
      }
      case NONE:
      default:
      {
      }
    }

    return adjustedDeltaX;
  }

  /**
   * Determine the close threshold based on the current offset the of the content.
   *
   * @param adjustedDeltaX The delta x adjusted to account for the content's offset.
   * @param threshold The current close threshold
   *
   * @return true if the {@code threshold} was met based on the {@code adjustedDeltaX}
   */
  private boolean meetsClosingThreshold(final float adjustedDeltaX, final float threshold) {
    // Returns true when the remaining offset is below the threshold. Example: offset 40 with
    // threshold 100 passes; offset 150 does not.
    return Math.abs(adjustedDeltaX) < threshold;
  }

  private View getViewForSwipe(final SwipeListener.SwipeState swipeState) {

    // Returns the visible leave-behind for the direction, or the other one if that one isn't
    // visible; NONE gives null.
    switch (swipeState) {
      case LEFT:
      {
        // closing start view view (i.e. closing start leave behind view), should be allowed when
        // swiping right until it reaches 0
        if (isStartViewVisible()) {
          return mSwipeListener.getStartView();
        } else {
          return mSwipeListener.getEndView();
        }
      }
      case RIGHT:
      {
        // closing end view view (i.e. closing end view leave behind view), should be allowed when
        // swiping left until it reaches 0
        if (isEndViewVisible()) {
          return mSwipeListener.getEndView();
        } else {
          return mSwipeListener.getStartView();
        }
      }
      case NONE:
      default:
      {
      }
    }

    return null;
  }

  // force close the leave behind
  void dismissLeaveBehind() {
    // Forces a close from any state: the context is cleared, PROGRAMMATIC_CLOSE is set and
    // processed at once, and the swipe state is cleared afterwards.
    mStateContext.reset();
    mStateMachine.setState(SwipeLeaveBehindStateMachine.State.PROGRAMMATIC_CLOSE);
    mStateMachine.process(mStateContext);
    mSwipeListener.setSwipeState(SwipeListener.SwipeState.NONE);
  }
}
