/*
 * Stands in for the device's alert dialog: a platform AlertDialog whose button listeners can be
 * replaced after the buttons are set.
 */
package amazon.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;

/**
 * An alert dialog with replaceable button listeners.
 */
public class AmazonAlertDialog extends AlertDialog {
    private final SparseArray<CharSequence> mButtonTexts = new SparseArray<>();

    public AmazonAlertDialog(final Context context) {
        super(context);
    }

    @Override
    public void setButton(final int whichButton, final CharSequence text,
                          final DialogInterface.OnClickListener listener) {
        mButtonTexts.put(whichButton, text);
        super.setButton(whichButton, text, listener);
    }

    /**
     * Replaces the listener of a button that was set before; the text stays.
     *
     * @param whichButton DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL
     */
    public void setButtonListener(final int whichButton,
                                  final DialogInterface.OnClickListener listener) {
        final CharSequence text = mButtonTexts.get(whichButton);
        if (text != null) {
            setButton(whichButton, text, listener);
        }
    }
}
