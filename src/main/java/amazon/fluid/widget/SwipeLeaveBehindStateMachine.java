package amazon.fluid.widget;

import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Basic state machine for SwipeLeaveBehind. The plan is to:
 *
 * 1. Initialize the state machine with the starting state
 * 2. Fill the StateContext with the information your state handlers need
 * 3. Create StateHandler instances for each state and add it to the state machine
 * 4. Repeatedly invoke process() on the state machine to drive it through the various states
 *
 */
class SwipeLeaveBehindStateMachine {
    private final static boolean DEBUG = false;
    private final static String LOG_TAG = SwipeLeaveBehindStateMachine.class.getName();

    public static enum State {
        HIDDEN,
        OPENING,
        CLOSING,
        FULLY_VISIBLE,
        FULLY_VISIBLE_BUT_SHOULD_BE_DISMISSED,
        PROGRAMMATIC_CLOSE,
    }
    
    public static interface StateHandler {
        /** Returns the next state of the system. */
        public State process(StateContext stateContext);
    }

    /**
     * Private contract object used to send relevant pieces of information to the state handlers of the state machine.
     */
    public static class StateContext {
        private View mView;
        private float mDeltaX;
        private boolean mSwipeFinished;
        private boolean mDismissLeaveBehind;

        public StateContext() {
            // A new context starts from the same values that reset() restores.
            reset();
        }

        public void setView(View view) { mView = view; }
        public void setDeltaX(float deltaX) { mDeltaX = deltaX; }
        public void setSwipeFinished(boolean swipeFinished) { mSwipeFinished = swipeFinished; }
        public void setDismissLeaveBehind(boolean dismissLeaveBehind) { mDismissLeaveBehind = dismissLeaveBehind; }

        public View getView() { return mView; }
        public float getDeltaX() { return mDeltaX; }
        public boolean isSwipeFinished() { return mSwipeFinished; }
        public boolean shouldDismissLeaveBehind() { return mDismissLeaveBehind; }

        public void reset() {
            mView = null;
            mDeltaX = 0.0f;
            mSwipeFinished = false;
            mDismissLeaveBehind = false;
        }
    }

    private final Map<State, StateHandler> mStateHandlers = new HashMap<State, StateHandler>();
    private final List<State> mStateAuditHistory = new LinkedList<State>();
    private final State mInitialState;
    private State mState;

    public SwipeLeaveBehindStateMachine(State initialState) {
        mInitialState = initialState;
        mState = mInitialState;
    }

    public void addStateHandler(State state, StateHandler stateHandler) {
        // Registering a second handler for the same state replaces the first.
        mStateHandlers.put(state, stateHandler);
    }

    public void process(StateContext stateContext) {
        StateHandler handler = mStateHandlers.get(mState);
        // A state with no registered handler is a resting state: process leaves the machine where
        // it is.
        if (handler != null) {
            // The returned state is applied even when unchanged. A null return finds no handler
            // next time unless one was registered for null.
            setState(handler.process(stateContext));
        }
    }

    public State getState() {
        return mState;
    }

    public void setState(State newState) {
        // History is only kept in debug builds, and only on real changes. It records the state
        // being left, not the new one.
        if (DEBUG) {
            if (mState != newState) {
                mStateAuditHistory.add(mState);
                Log.d(LOG_TAG, "State transition from " + mState + " to " + newState);
            }
        }
        mState = newState;
        if (DEBUG) dumpStateHistory();
    }

    public void dumpStateHistory() {
        if(DEBUG) Log.d(LOG_TAG, "Current state: " + mState + ", state history: " + mStateAuditHistory);
        
    }

    public void reset() {
        if (DEBUG) {
            Log.d(LOG_TAG, "Resetting state to initial state: " + mInitialState);
            mStateAuditHistory.clear();
        }
        // Only the current state and history return to their start. Registered handlers and any
        // StateContext are left as they are.
        setState(mInitialState);
    }
}
