package amazon.fluid.widget;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * A State represents a visualization of a particular application or data state.
 * A state is always initialized with a state id, which is also used as its
 * hash code.
 * <p/>
 * A state can carry arbitrary field values in a generic property bag. These
 * values are read and written through {@link State.DataField} instances.
 * <p/>
 * A state can provide a content description either as text or as a string
 * resource ID.
 *
 */
public class State {

    private final int mStateId;
    private CharSequence mContentDescription;
    private Integer mContentDescriptionResourceId;
    /**
     * Holds values of any type, keyed by DataField name. The bag is compared in equals but left
     * out of hashCode.
     */
    private final HashMap<String, Object> mPropertyBag;

    private Handler mHandler;

    public State(int stateId) {
        mPropertyBag = new HashMap<String, Object>();
        mStateId = stateId;
    }

    public void invalidate() {
        // Message id 0 is the only one this class sends.
        sendMessage(0);
    }

    Handler getHandler() {
        return mHandler;
    }

    void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * Does nothing until a handler is set. Otherwise it posts a message with this id and the state
     * id as its object, unless the handler reports one already queued for the same pair.
     */
    private void sendMessage(int msgId) {
        if (mHandler != null) {
            final int stateId = getStateId();
            if (!mHandler.hasMessages(msgId, stateId)) {
                final Message message = mHandler.obtainMessage(msgId, stateId);
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Formal unique state id.
     *
     * @return the id this state was created with.
     */
    public final int getStateId() {
        return mStateId;
    }


    /**
     * Content-description for use as audio-description.
     *
     * @return the description set through {@link #setContentDescription(CharSequence)},
     * or <code>null</code> if none has been set.
     */
    public CharSequence getContentDescription() {
        return mContentDescription;
    }

    /**
     * Sets content-description through a {@link CharSequence} and invalidates the state.
     *
     * @param cd Plain text for use as content-description.
     */
    public void setContentDescription(CharSequence cd) {
        mContentDescription = cd;
        invalidate();
    }

    /**
     * Retrieves the currently referenced Android string-resource ID for the content-description
     * or <code>null</code> if no resource has been set.
     *
     * @return the currently set content-description resource-id or <code>null</code> if no id has been set.
     */
    public Integer getContentDescriptionResourceId() {
        return mContentDescriptionResourceId;
    }

    /**
     * Sets the Android string-resource for the content-description and invalidates the state.
     *
     * @param contentDescriptionId Android String-Resource ID for use as content-description.
     */
    public void setContentDescription(Integer contentDescriptionId) {
        // The text and the resource id are stored separately, so setting one leaves the other as
        // it was. A bare null argument matches both overloads and needs a cast.
        mContentDescriptionResourceId = contentDescriptionId;
        invalidate();
    }

    @Override
    public String toString() {
        return "State{" +
                "mStateId='" + mStateId + '\'' +
                ", mContentDescription='" + mContentDescription + '\'' +
                ", mContentDescriptionResourceId=" + mContentDescriptionResourceId +
                ", mPropertyBag=" + Integer.toHexString(mPropertyBag.hashCode()) + " " + mPropertyBag +
                '}';
    }

    private Object getValue(final String fieldName) {
        return mPropertyBag.get(fieldName);
    }

    private void setValue(final String fieldName, final Object value) {
        mPropertyBag.put(fieldName, value);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final State state = (State) o;

        if (mStateId != state.mStateId) {
            return false;
        }
        if (mContentDescription != null ? !mContentDescription.equals(state.mContentDescription) : state.mContentDescription != null) {
            return false;
        }
        if (mContentDescriptionResourceId != null ? !mContentDescriptionResourceId.equals(state.mContentDescriptionResourceId) : state.mContentDescriptionResourceId != null) {
            return false;
        }
        // Two states holding different handlers are unequal even when their data is identical.
        if (mHandler != null ? !mHandler.equals(state.mHandler) : state.mHandler != null) {
            return false;
        }
        if (!mPropertyBag.equals(state.mPropertyBag)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses only the id. Equal states always share it, and changes to the bag or the
        // descriptions leave the hash unchanged, so a state stays findable in hash collections
        // after mutation.
        return mStateId;
    }

    /**
     * Represents a data field as generic datatype. You need to create a new instance of this class per field type and value pair.
     * Use it like so:
     * <code>
     *     DataField<Integer> intField = new DataField<Integer>("int-field");
     *     DataField<Bitmap> bitmapField = new DataField<Bitmap>("bitmap-field");
     *     // somewhere else, using <code>State st</code>:
     *     intField.set(st, 84);
     *     Integer i = intField.get(st);
     * </code>
     *
     * @param <TYPE> Class name for the target class to retrieve.
     */
    public static class DataField<TYPE> {
        private final String mFieldName;

        /**
         * Constructs a data field for later retrieving the data value.
         * Names of fields do not have to be unique between different states,
         * but inside one state.
         * If inside one state, two keys with the same name are used,
         * they will overwrite each other.
         *
         * @param fieldName Name for the key, used inside the data bag.
         */
        public DataField(final String fieldName) {
            // Each instance is only a key. Two instances with the same name read and write the
            // same entry.
            mFieldName = fieldName;
        }

        public void set(final State state, final TYPE value) {
            state.setValue(mFieldName, value);
        }

        @SuppressWarnings("unchecked")
        public TYPE get(final State state) {
            // The cast is unchecked, so a value of another type surfaces as a ClassCastException
            // where the result is used. An unset field gives null.
            return (TYPE) state.getValue(mFieldName);
        }
    }
}
