/*
 * Stands in for the device's "no network" dialog: says the device is offline and offers the
 * Wi-Fi settings.
 */
package amazon.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Tells the user to connect to a network.
 */
public class AmazonNoWifiDialog extends AmazonAlertDialog {
    public AmazonNoWifiDialog(final Context context) {
        super(context);
        setTitle("No network connection");
        setMessage("Connect to Wi-Fi and try again.");
        setButton(BUTTON_POSITIVE, "Wi-Fi settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                try {
                    getContext().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException e) {
                    dialog.dismiss();
                }
            }
        });
        setButton(BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
    }
}
