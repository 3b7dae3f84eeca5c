/*
 * Lets a dialog button get a new action after the dialog exists. Every setButton call, including
 * the ones the Builder makes in create, stores the label under its button id. setButtonListener
 * then reuses that stored label when it registers the button again with a new listener. The
 * Builder only collects the title, the message and a label and listener per button id until create
 * copies them onto a new dialog.
 */
package amazon.fluid.app;

import android.content.Context;
import android.util.SparseArray;

/**
 * An {@link android.app.AlertDialog} whose buttons can be given a new action after it is built. As with the
 * platform dialog, a button click runs the button's listener and then dismisses the dialog.
 */
public class AlertDialog extends android.app.AlertDialog {

    /** Button labels by button id ({@link #BUTTON_POSITIVE} and the others), kept for {@link #setButtonListener}. */
    private final SparseArray<CharSequence> mButtonLabels = new SparseArray<>();

    protected AlertDialog(Context context) {
        super(context);
    }

    @Override
    public void setButton(int whichButton, CharSequence text, OnClickListener listener) {
        // The label is stored under its button id. A later call for the same id replaces it, so
        // mButtonLabels always holds the last label given for each button.
        mButtonLabels.put(whichButton, text);
        super.setButton(whichButton, text, listener);
    }

    /**
     * Gives an existing button a new action and keeps its label.
     *
     * @param whichButton {@link #BUTTON_POSITIVE}, {@link #BUTTON_NEGATIVE} or {@link #BUTTON_NEUTRAL}
     * @param listener the action to run when the button is clicked
     */
    public void setButtonListener(int whichButton, OnClickListener listener) {
        // If this button was never set, SparseArray.get returns null, so the button is registered
        // again with a null label.
        setButton(whichButton, mButtonLabels.get(whichButton), listener);
    }

    /**
     * Builds an {@link AlertDialog} with a title, a message and up to three buttons.
     */
    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        /**
         * mLabels and mListeners are keyed by button id. setButton always writes both under the
         * same key, so create finds a listener entry for every label, though that listener may be
         * null.
         */
        private final SparseArray<CharSequence> mLabels = new SparseArray<>();
        private final SparseArray<OnClickListener> mListeners = new SparseArray<>();

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Sets the dialog's title.
         */
        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        /**
         * Sets the dialog's message.
         */
        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        /**
         * Sets the positive button's label and action.
         */
        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            return setButton(BUTTON_POSITIVE, text, listener);
        }

        /**
         * Sets the negative button's label and action.
         */
        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            return setButton(BUTTON_NEGATIVE, text, listener);
        }

        /**
         * Sets the neutral button's label and action.
         */
        public Builder setNeutralButton(CharSequence text, OnClickListener listener) {
            return setButton(BUTTON_NEUTRAL, text, listener);
        }

        private Builder setButton(int whichButton, CharSequence text, OnClickListener listener) {
            // A second call for the same button replaces both the earlier label and the earlier
            // listener.
            mLabels.put(whichButton, text);
            mListeners.put(whichButton, listener);
            return this;
        }

        /**
         * Creates the dialog from what was set; it is not shown.
         */
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(mContext);
            // The title and message are passed even if they were never set, in which case they are
            // null.
            dialog.setTitle(mTitle);
            dialog.setMessage(mMessage);
            // SparseArray walks its keys in ascending order. With the platform ids (positive -1,
            // negative -2, neutral -3), the buttons are added neutral first, then negative, then
            // positive.
            for (int i = 0; i < mLabels.size(); i++) {
                int whichButton = mLabels.keyAt(i);
                // This goes through the overriding setButton, which records each label, so
                // setButtonListener also works on dialogs built here.
                dialog.setButton(whichButton, mLabels.valueAt(i), mListeners.get(whichButton));
            }
            return dialog;
        }
    }
}
