/*
 * Returns one State per id and caches every state it creates, so repeated requests for the same id
 * return the same instance. A new state is built by reflection from a class registered with
 * setStateCreator. The subclass's createState is used when no class is registered or the class
 * produces nothing. Entries are never evicted.
 */
package amazon.fluid.widget;

import android.util.Log;
import android.util.SparseArray;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class AbstractStateFactory {

    /**
     * Only non-null states are cached, so an id that failed is tried again on every call.
     */
    private SparseArray<State> mInUseStates = new SparseArray<State>();
    private final static String LOG_TAG = AbstractStateFactory.class.getName();
    private SparseArray<Class<? extends State>> mStateCreators;

    public State getState(int stateId) {
        State state = mInUseStates.get(stateId);

        if (state == null) {

            if (mStateCreators != null) {
                Class<? extends State> clazz = mStateCreators.get(stateId);
                if (clazz != null) {
                    try {
                        State newState = null;
                        Constructor<?> customConstructor = null;
                        // The first no-argument constructor found is used and ends the search. A
                        // single-int constructor is remembered and called with the id only if no
                        // no-argument constructor exists. Declared constructors include non-public
                        // ones, whose newInstance can throw IllegalAccessException.
                        for (Constructor<?> possibleConstructor : clazz.getDeclaredConstructors()) {
                            Class<?>[] parameters = possibleConstructor.getParameterTypes();
                            if (parameters.length == 0) {
                                newState = (State) possibleConstructor.newInstance();
                                break;
                            } else if (parameters.length == 1 && parameters[0] == int.class) {
                                customConstructor = possibleConstructor;
                            }
                        }

                        if ((newState == null) && (customConstructor != null)) {
                            newState = (State) customConstructor.newInstance(stateId);
                        }

                        // A created state must report the id it was requested for; otherwise the
                        // factory throws.
                        if (newState != null && newState.getStateId() != stateId) {
                            throw new IllegalStateException("State creator generated a state with incorrect stateId: "
                                    + newState.getStateId() + ", expected: " + stateId + ", generated: " + newState);
                        }
                        state = newState;
                    } catch (InvocationTargetException | InstantiationException | IllegalAccessException e) {
                        throw new IllegalStateException("Exception occurred using creator for stateId: " + stateId
                                + ", " + clazz, e);
                    }
                }
            }

            // Also reached when a registered class has neither supported constructor shape.
            if (state == null) {
                state = createState(stateId);
            }

            if (state != null) {
                mInUseStates.put(stateId, state);
            } else {
                Log.w(LOG_TAG, "Was not able to create state for id: " + stateId);
            }
        }

        return state;
    }

    protected abstract State createState(int stateId);

    /**
     * A second call for the same id replaces the earlier class, but a state already cached for
     * that id is kept.
     */
    public void setStateCreator(int stateId, Class<? extends State> clazz) {
        if (mStateCreators == null) {
            mStateCreators = new SparseArray<Class<? extends State>>();
        }

        mStateCreators.put(stateId, clazz);
    }
}
