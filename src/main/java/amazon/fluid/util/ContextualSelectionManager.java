package amazon.fluid.util;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.View;

/**
 * The ContextualSelectionManager,  brings and action mode to the ReciclerView
 * and allow the manupulation of the selection through the SelectionActionModeCallback
 * The SelectionActionModeCallback is can be replace as desire.
 */
@SuppressWarnings("unused")
public class ContextualSelectionManager extends SelectionManager {

    /**
     * The callback receives this manager through setMultiSelector, so its action mode events can
     * change the selection here.
     */
    private SelectionActionModeCallback mActionModeCallback;
    /**
     * At most one of the two modes is normally held. A non-null value in either means an action
     * mode is running, and endActionModeInternal clears both.
     */
    private ActionMode mActionMode;
    private android.support.v7.view.ActionMode mSupportMode;

    /**
     * Constructs a {@code ContextualSelectionManager}
     * @param adapter the {@link RecyclerView.Adapter} that will use ContextualSelectionManager
     *                to manage selected items and active action modes.
     */
    public ContextualSelectionManager(@NonNull RecyclerView.Adapter adapter, @NonNull SelectionActionModeCallback actionModeCallback) {
        super(adapter);
        // The setter is used rather than a plain assignment so the callback is bound to this
        // manager from the start.
        setSelectionActionModeCallback(actionModeCallback);
    }

    /**
     * Selects or deselects an item. Does nothing unless an action mode is active.
     * If the item is not presented or not
     * known to the RecyclerView, then selection data will be added.
     * If valid item position is provided the selectable state will be
     * set to the given state.
     * @param position the adapter position of the item
     * @param isSelected {@code true} if the item is selected, {@code false}
     *                   otherwise.
     */
    @Override
    public void setItemSelected(int position, boolean isSelected)
    {
        // Outside an action mode a selection change is dropped silently, with no exception.
        if(!isInActionMode()) return;
        super.setItemSelected(position, isSelected);
    }

    /**
     * Sets a {@link SelectionActionModeCallback} to receive action mode lifecycle events
     * @param actionModeCallback an instance of a {@link SelectionActionModeCallback} to set as the
     *                           callback used during the the active action mode.
     */
    public void setSelectionActionModeCallback(@NonNull SelectionActionModeCallback actionModeCallback){
        mActionModeCallback = actionModeCallback;
        // Binding here means a callback swapped in later also points back to this manager.
        mActionModeCallback.setMultiSelector(this);
    }

    /**
     * Indicates if an action mode is currently running.
     *
     * @return <code>true</code> if an action mode is currently running with this selection
     *         manager, otherwise <code>false</code>.
     */
    public boolean isInActionMode(){
        return mSupportMode != null || mActionMode != null;
    }

    /**
     * Starts the action mode for this {@code ContextualSelectionManager} using the associated
     * callback set through the {@link ContextualSelectionManager#setSelectionActionModeCallback(SelectionActionModeCallback)} method.
     * @param view the view that initiated the action mode.
     */
    public void startActionMode(@NonNull View view)
    {
        // Throws IllegalStateException when no callback is held.
        verifyStartActionModeValid();
        // The returned mode replaces any previously held framework mode. If no mode starts, the
        // value is null and isInActionMode stays false.
        mActionMode = view.startActionMode(mActionModeCallback);
    }

    /**
     * Starts the action mode for this {@code ContextualSelectionManager} using the associated
     * callback set through the {@link ContextualSelectionManager#setSelectionActionModeCallback(SelectionActionModeCallback)} method.
     * @param activity the activity that will provide a specialized {@code Context} for this action mode.
     */
    public void startActionMode(@NonNull Activity activity)
    {
        verifyStartActionModeValid();
        // An ActionBarActivity gets a support-library mode shown in its support action bar. Any
        // other activity gets a framework mode.
        if(activity instanceof ActionBarActivity){
            mSupportMode = ((ActionBarActivity) activity).startSupportActionMode(mActionModeCallback);
        } else {
            mActionMode = activity.startActionMode(mActionModeCallback);
        }
    }

    private void verifyStartActionModeValid(){
        if(mActionModeCallback == null){
            throw new IllegalStateException("To start an ActionMode, you must set a callback using the " +
                    "setSelectionActionModeCallback method.");
        }
    }

    /**
     * Ends the currently active action mode.
     */
    public void endActionMode()
    {
        // Either kind of mode may be held, so both are finished.
        if(mActionMode != null){
            mActionMode.finish();
        }
        if(mSupportMode != null){
            mSupportMode.finish();
        }
        // The selection is cleared and both references are dropped even when no mode was active.
        endActionModeInternal();
    }

    /**
     * Records a support-library mode started outside this class, so isInActionMode reports it.
     */
    void startActionModeInternal(android.support.v7.view.ActionMode supportActionMode){
        mSupportMode = supportActionMode;
    }

    /**
     * Records a framework mode started outside this class, so isInActionMode reports it.
     */
    void startActionModeInternal(ActionMode actionMode){
        mActionMode = actionMode;
    }

    /**
     * Safe to call more than once; a repeat call clears an already empty selection and nulls
     * references that are already null.
     */
    void endActionModeInternal(){
        clearSelections();
        mActionMode = null;
        mSupportMode = null;
    }
}
