/*
 * Checks under Robolectric that the dialog from DialogFactory.createNoWifiDialog shows the
 * expected title, message and button labels. It also checks that a negative-button listener set
 * after creation receives the click and that the dialog is closed afterwards.
 */
package amazon.fluid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import amazon.fluid.app.AlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {

    @Test
    public void noWifiDialogShowsFluidStringsAndRunsNewNegativeAction() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = DialogFactory.createNoWifiDialog(activity);
        // A one-element array so that the lambda can record which button fired; 0 remains if the
        // listener never runs.
        int[] clicked = {0};
        // As the sharing screens do: only the Cancel button leads out, and it gets their action.
        dialog.setCancelable(false);
        dialog.setButtonListener(DialogInterface.BUTTON_NEGATIVE, (d, which) -> clicked[0] = which);
        dialog.show();

        ShadowAlertDialog shown = shadowOf(dialog);
        assertEquals("No Wi-Fi connection", shown.getTitle().toString());
        assertEquals("Connect to a Wi-Fi network to continue.", shown.getMessage().toString());
        // The positive button's label is checked, but the button is never clicked.
        assertEquals("Wi-Fi settings", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Robolectric leaves tasks posted to the main looper pending until it is idled, so any
        // work the click queued must run before the listener and showing checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DialogInterface.BUTTON_NEGATIVE, clicked[0]);
        assertFalse(dialog.isShowing());
    }
}
