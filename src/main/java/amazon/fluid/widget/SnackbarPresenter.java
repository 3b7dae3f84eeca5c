package amazon.fluid.widget;

import amazon.fluid.R;

import android.view.View;

/**
 * The SnackbarPresenter is responsible for configuring a snackbar in a
 * SnackbarLayout.  It delegates display back to the SnackbarLayout.
 *
 */
public class SnackbarPresenter {
    /**
     * Used both to build the default Snackbar and to read layout size and margins in
     * SnackbarLayout.display.
     */
    int mStyleAttr = R.attr.f_snackbarDefaultStyle;
    CharSequence mMessage;
    CharSequence mActionText;
    View.OnClickListener mActionListener;
    View mCustomView;

    private SnackbarDisplayCallback mDisplayCallback;

    interface SnackbarDisplayCallback {
        void display(SnackbarPresenter presenter);
    }

    /**
     * show() needs a display callback, so instances come from the package constructor, as used by
     * SnackbarLayout.create().
     */
    private SnackbarPresenter() {}

    SnackbarPresenter(SnackbarDisplayCallback displayCallback) {
        this.mDisplayCallback = displayCallback;
    }

    /**
     * Set the text in the message area for this Snackbar.
     *
     * @param msg Text that should be displayed on this Snackbar.
     * @return The current SnackbarPresenter object
     */
    public SnackbarPresenter setMessage(CharSequence msg) {
        mMessage = msg;
        return this;
    }

    /**
     * Adds an optional button to a Snackbar and associates an OnClickListener
     * with that button.
     *
     * @param actionButtonText The text for the Button
     * @param listener An object that will do something when the user taps the Button
     * @return The current SnackbarPresenter object
     */
    public SnackbarPresenter setAction(CharSequence actionButtonText,
                                       View.OnClickListener listener) {
        mActionText = actionButtonText;
        mActionListener = listener;
        return this;
    }

    /**
     * Set a custom view that overrides the default Snackbar view behavior.
     * @param customView Custom view to display in the Snackbar
     */
    private SnackbarPresenter setCustomView(View customView) {
        this.mCustomView = customView;
        return this;
    }

    /**
     * Requests that a custom theme be applied to displayed Snackbars.
     *
     * @param styleAttr The attribute ID representing a custom theme for the Snackbar.
     * @return the current SnackbarPresenter object
     */
    public SnackbarPresenter setStyleAttr(int styleAttr) {
        mStyleAttr = styleAttr;
        return this;
    }

    /**
     * Display this configured Snackbar to the user.
     */
    public void show() {
        // Each call hands this presenter to its layout, which replaces whatever snack is showing
        // with a view built from the current settings.
        mDisplayCallback.display(this);
    }
}
