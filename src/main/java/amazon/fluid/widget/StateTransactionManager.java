package amazon.fluid.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Queues state additions and removals and applies them together in one pass on the main looper.
 * The container and anchoring delegate are held weakly, so this manager does not by itself keep
 * them reachable.
 */
class StateTransactionManager<CONTAINER extends View & StateContainer<? extends AbstractStateFactory>> {
    private static final String LOG_TAG = StateTransactionManager.class.getName();
    private static final boolean DEBUG = false;
    /**
     * Requests an update of the presenter whose state id is carried in the message.
     */
    static final int INVALIDATE_MSG = 0;

    /**
     * Requests processing of the pending state additions and removals.
     */
    private static final int UPDATE_MSG = 1;

    /**
     * Holds the current set of state.
     */
    private final ArrayList<State> mVirtualAppliedStates = new ArrayList<State>();

    /**
     * Used to hold the current state presenter objects, keyed by State Id.
     */
    private final SparseArray<AbstractViewStatePresenter> mPresenters = new SparseArray<AbstractViewStatePresenter>();

    /**
     * Holds the process queue of state to be added during update.
     */
    private final ArrayList<State> mStatesToAdd = new ArrayList<State>();

    /**
     * Holds the process queue of state to be removed during update.
     */
    private final HashSet<State> mStatesToRemove = new HashSet<State>();

    /**
     * Used to handle state removal and addition on the main thread.
     */
    private final StateHandler mUiHandler = new StateHandler();

    /**
     * Maps a state id to the ids that may share one presenter with it. getStatePresenter and
     * removeAndRecyclePresenter both consult it.
     */
    private final PresenterCachePolicy mCachePolicy;

    private final WeakReference<AnchoringDelegate> mAnchoringDelegate;

    /**
     * Back pointer to the associated state container.
     */
    private final WeakReference<CONTAINER> mStateContainer;

    public StateTransactionManager(CONTAINER view, AnchoringDelegate delegate, PresenterCachePolicy policy) {
        mAnchoringDelegate = new WeakReference<AnchoringDelegate>(delegate);
        mStateContainer = new WeakReference<CONTAINER>(view);
        mCachePolicy = policy;
    }

    /**
     * Apply the given view state to the target container.
     *
     * @param state an instance of a view state you want to apply.
     */
    public void applyState(State state) {
        boolean stateSourceMatches = false;

        if (state == null) {
            return;
        }

        // Ensure distinct objects and logically equal
        for (State appliedState : mVirtualAppliedStates) {
            // Applied states are matched by id. An equal state is not added to the applied list a
            // second time, but it is still queued below. A state with the same id that is not
            // equal is rejected.
            if (appliedState.getStateId() == state.getStateId()) {
                if (appliedState.equals(state)) {
                    stateSourceMatches = true;
                } else {
                    Log.e(LOG_TAG, "Tried to add a state that was already applied but from a different source object: "
                            + state + ", had: " + appliedState);
                    return;
                }

                break;
            }
        }

        // Cancels a pending removal of this state. A remove followed by a re-apply before the pass
        // runs therefore leaves the state applied.
        mStatesToRemove.remove(state);


        if (!stateSourceMatches) {
            // Added synchronously so the applied state list is current before the update pass runs.
            mVirtualAppliedStates.add(state);
        }

        // A state is queued only once per pass, and a pass is requested only when the add queue
        // actually grows.
        if (!mStatesToAdd.contains(state)) {
            mStatesToAdd.add(state);
            triggerApplyStates();
        }
    }

    /**
     * Remove the given view state to the target container.
     *
     * @param state instance of a state that should be removed.
     */
    public void removeState(State state) {
        if (state == null) {
            return;
        }

        // If the state was only queued and never processed, its id has no presenter yet. Dropping
        // it from the add queue is then enough, and no removal pass is needed.
        if (mVirtualAppliedStates.remove(state)) {
            mStatesToAdd.remove(state);

            // Only remove the state if we've actually taken action on the add.
            if (mPresenters.get(state.getStateId()) != null) {
                mStatesToRemove.add(state);
                triggerApplyStates();
            }
        } else {
            Log.i(LOG_TAG, "Tried to remove state that wasn't applied: " + state);
        }
    }

    /**
     * Remove all states currently applied.
     */
    public void clearStates() {
        // Iterate from the head
        while (!mVirtualAppliedStates.isEmpty()) {
            // removeState always removes this head element, because it was taken from the same
            // list. Each iteration shrinks the list, so the loop ends.
            removeState(mVirtualAppliedStates.get(0));
        }
    }

    /**
     * Posts a state apply pass to the UI handler, unless one is already pending.
     */
    private void triggerApplyStates() {
        // hasMessages and sendEmptyMessage are separate calls. Holding the handler lock keeps at
        // most one UPDATE_MSG pending, and ensureStateTransactionsComplete takes the same lock.
        synchronized (mUiHandler) {
            if (!mUiHandler.hasMessages(UPDATE_MSG)) {
                mUiHandler.sendEmptyMessage(UPDATE_MSG);
            }
        }
    }

    /*
     * Forces state to be updated.
     */
    public void ensureStateTransactionsComplete() {
        // Runs a pending pass immediately instead of waiting for the handler. The message is
        // removed first so the pass does not run a second time. The pass must run on the UI
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("ensureStateTransactionsComplete must be called from the UI thread");
        }
        synchronized (mUiHandler) {
            if (mUiHandler.hasMessages(UPDATE_MSG)) {
                mUiHandler.removeMessages(UPDATE_MSG);
                updateStates();
            }
        }
    }

    public List<State> getStates() {
        // This is the live list. It includes states that are applied but not yet processed by a
        // pass.
        return mVirtualAppliedStates;
    }

    public SparseArray<AbstractViewStatePresenter> getPresenters() {
        return mPresenters;
    }

    /**
     * Applies the given view state to the target container. This API must be called on the UI
     * thread.
     */
    private void updateStates() {
        if (mStatesToAdd.isEmpty() && mStatesToRemove.isEmpty()) {
            return;
        }

        final AnchoringDelegate delegate = mAnchoringDelegate.get();
        final StateContainer container = mStateContainer.get();
        // If either object has been collected, both queues are left as they are for a later pass.
        if (delegate == null || container == null) {
            return;
        }

        // The delegate receives both queues before any presenter is changed.
        delegate.beginUpdate(mStatesToRemove, mStatesToAdd);

        // Removals run before additions. Both queues are cleared only at the end of
        // processsFinalizeUpdate.
        for (State state : mStatesToRemove) {
            processRemoveState(state);
        }

        for (State state : mStatesToAdd) {
            processApplyState(state);
        }

        // Update and redraw the views to display new presentation state
        processsFinalizeUpdate();

        delegate.endUpdate();
    }

    private void processRemoveState(State state) {
        final int stateId = state.getStateId();
        // removeState queues a removal only when this id already has a presenter.
        final AbstractViewStatePresenter presenter = mPresenters.get(stateId);

        presenter.removeState(state);
    }

    private void removeAndRecyclePresenter(AbstractViewStatePresenter presenter, int stateId) {
        final AnchoringDelegate delegate = mAnchoringDelegate.get();
        if (delegate != null) {
            delegate.removePresenter(presenter);
        }

        final StateContainer container = mStateContainer.get();
        if (container != null) {
            container.getStatePresenterFactory().recyclePresenter(stateId, presenter);
        }

        // Every id associated with this one is dropped from the cache. This removes all aliases of
        // a shared presenter, not only stateId.
        final int[] knownAssociated = mCachePolicy.getStateAssociations(stateId);
        if (knownAssociated != null) {
            for (int id : knownAssociated) {
                mPresenters.remove(id);
            }
        }
    }

    private void processApplyState(State state) {
        final AbstractViewStatePresenter presenter = getStatePresenter(state);
        presenter.addState(state);
        state.setHandler(mUiHandler);
    }

    /**
     * Get the presenter for this view state. Uses the cached presenter for the state id, or one
     * cached for an associated state id, and otherwise obtains one from the container's presenter
     * factory.
     *
     * @param state the state for which the view state is requested.
     * @return a view state presenter for the given view state instance
     */
    private AbstractViewStatePresenter getStatePresenter(State state) {
        final int stateId = state.getStateId();
        AbstractViewStatePresenter presenter = mPresenters.get(stateId);

        final int[] knownAssociated = mCachePolicy.getStateAssociations(stateId);

        // Reuses a presenter cached under an associated id. The put below then also stores it under
        // this id. For example, if ids 3 and 5 are associated and 3 already has a presenter, a
        // state with id 5 is added to that same presenter.
        if (presenter == null && knownAssociated != null) {
            for (int id : knownAssociated) {
                if (id == stateId) {
                    continue;
                }
                presenter = mPresenters.get(id);
                if (presenter != null) {
                    break;
                }
            }
        }

        if (presenter == null) {
            final View view = mStateContainer.get();
            if (view == null) {
                // Returns null when the container has been collected.
                return null;
            }
            final StateContainer container = (StateContainer) view;
            presenter = container.getStatePresenterFactory().getPresenter(container.getPresentationContext(), stateId);
            if (presenter == null) {
                // The factory must supply a presenter for every state id it is given; null is
                // treated as an error.
                throw new IllegalStateException("Unable to locate presenter for state " + state);
            }
        }

        mPresenters.put(stateId, presenter);

        return presenter;
    }


    /**
     * Finalizes the view apply by updating and rendering the views. This method should be called
     * after the views associated with the current set of states have been mounted and added to the
     * anchor.
     */
    protected void processsFinalizeUpdate() {
        AbstractViewStatePresenter presenter;

        final View view = mStateContainer.get();
        final AnchoringDelegate delegate = mAnchoringDelegate.get();
        if (delegate == null || view == null) {
            return;
        }

        for (State state : mStatesToRemove) {
            final int stateId = state.getStateId();
            presenter = mPresenters.get(stateId);
            if (presenter == null) {
                // State was not applied over an existing presentation
                continue;
            }

            // A presenter that still holds other states, such as a new state with this same id, is
            // kept for them with its cache entry. Once it is empty it is recycled and the entry dropped.
            if (presenter.getStateCount() == 0) {
                removeAndRecyclePresenter(presenter, stateId);
                mPresenters.remove(stateId);
            }
        }

        // Every applied state is anchored and updated on each pass, not only the new ones. create
        // runs only while the presenter has no presentation.
        for (State state : mVirtualAppliedStates) {
            final int stateId = state.getStateId();
            presenter = mPresenters.get(stateId);

            if (presenter.getStatePresentation() == null) {
                presenter.create(((StateContainer) view).getPresentationContext());
            }

            delegate.anchorPresenter(presenter);
            presenter.update(((StateContainer) view).getPresentationContext());
        }

        // The queues are cleared only here. An early return above leaves them pending.
        mStatesToRemove.clear();
        mStatesToAdd.clear();
    }

    protected ArrayList<State> getStatesToAdd() {
        return mStatesToAdd;
    }

    protected HashSet<State> getStatesToRemove() {
        return mStatesToRemove;
    }

    /**
     * Bound to the main looper in its constructor, so passes and invalidations run on the UI
     * thread whichever thread posted them.
     */
    class StateHandler extends Handler {
        @Override
        public String getMessageName(Message message) {
            switch (message.what) {
                case UPDATE_MSG:
                    return "UPDATE_MSG";
                case INVALIDATE_MSG:
                    return "INVALIDATE_MSG";
                default:
                    return super.getMessageName(message);
            }
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == INVALIDATE_MSG) {
                // The presenter is looked up by id when the message is handled. An id with no
                // presenter at that point is ignored.
                if (message.obj != null && message.obj instanceof Integer) {
                    final Integer targetId = (Integer) message.obj;
                    final AbstractViewStatePresenter presenter = mPresenters.get(targetId.intValue());

                    if (presenter != null) {
                        final View view = mStateContainer.get();
                        if (view != null) {
                            presenter.update(((StateContainer) view).getPresentationContext());
                        }
                    }
                }
            } else if (message.what == UPDATE_MSG) {
                updateStates();
            }

            super.handleMessage(message);
        }

        public StateHandler() {
            super(Looper.getMainLooper());
        }
    }

}
