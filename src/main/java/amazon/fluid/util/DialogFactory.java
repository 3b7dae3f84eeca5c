package amazon.fluid.util;

import amazon.fluid.R;
import amazon.fluid.app.AlertDialog;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.format.Formatter;
import android.util.Log;

import java.io.File;

/**
 * Creates commonly used dialogs
 */
public final class DialogFactory {

    static final String LOG_TAG = DialogFactory.class.getName();

    /**
     * API level of Android N; Build.VERSION_CODES.N is 24.
     */
    static final int ANDROID_N = 24;

    /**
     * One stateless listener is shared by every dialog. cancel() fires the dialog's cancel
     * listener and then dismisses it, unlike a plain dismiss().
     */
    private static final @NonNull OnClickListener DEFAULT_CANCEL_LISTENER = new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
        }
    };

    private static class Size
    {
        private long mSize;
        private String mUnit;
    }

    private DialogFactory() {
    }

    /**
     * The three overloads build on each other: positive button first, then negative, then neutral.
     */
    private static void buildDialog(@NonNull AlertDialog.Builder builder, @NonNull String title, @NonNull String message,
                                    @NonNull String posText, @NonNull OnClickListener posListener) {
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(posText, posListener);
    }

    /**
     * Adds a negative button on top of the title, message and positive button.
     */
    private static void buildDialog(@NonNull AlertDialog.Builder builder, @NonNull String title, @NonNull String message,
                                    @NonNull String posText, @NonNull OnClickListener posListener,
                                    @NonNull String negText, @NonNull OnClickListener negListener) {
        buildDialog(builder, title, message, posText, posListener);
        builder.setNegativeButton(negText, negListener);
    }

    /**
     * Adds a neutral button on top of the positive and negative ones.
     */
    private static void buildDialog(@NonNull AlertDialog.Builder builder, @NonNull String title, @NonNull String message,
                                    @NonNull String posText, @NonNull OnClickListener posListener,
                                    @NonNull String negText, @NonNull OnClickListener negListener,
                                    @NonNull String neuText, @NonNull OnClickListener neuListener) {
        buildDialog(builder, title, message, posText, posListener, negText, negListener);
        builder.setNeutralButton(neuText, neuListener);
    }

    /**
     * Callers may pass an application context, which needs FLAG_ACTIVITY_NEW_TASK to start an
     * activity. If no activity handles the action, the error is logged and swallowed, so a button
     * click never crashes.
     */
    private static void startIntent(@NonNull Context context, @NonNull String action) {
        try {
            Intent intent = new Intent(action);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ACTIVITY_RESET_TASK_IF_NEEDED is added only below API level 24.
            if (Build.VERSION.SDK_INT < DialogFactory.ANDROID_N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            Log.e(LOG_TAG, "Couldn't find activity", anf);
        }
    }

    /**
     * Creates "Airplane mode is on" dialog.
     *
     * @param context
     *            application or activity context to get the resources and to start the intent
     * @return {@link AlertDialog} dialog for airplane mode
     */
    @NonNull
    public static AlertDialog createAirplaneModeDialog(final @NonNull Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources resources = context.getResources();

        OnClickListener posListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The intent action is read from resources when the button is clicked, not when
                // the dialog is built.
                startIntent(context, context.getResources().getString(R.string.f_airplane_mode_intent));
            }
        };

        buildDialog(builder,
                    resources.getString(R.string.f_airplane_mode_title),
                    ProductNameFormatUtil.format(
                            context.getResources(),
                            R.string.f_airplane_mode_message_fireos,
                            R.string.f_airplane_mode_message),
                    resources.getString(R.string.f_airplane_mode_disable),
                    posListener,
                    resources.getString(R.string.f_airplane_mode_cancel),
                    DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

    /**
     * Creates "Cellular data is disabled" dialog.
     *
     * @param context
     *            application or activity context to get the resources and to start the intent
     * @return {@link AlertDialog} dialog for cellular data disabled
     */
    @NonNull
    public static AlertDialog createCellularDataDialog(final @NonNull Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources resources = context.getResources();

        OnClickListener posListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                startIntent(context, context.getResources().getString(R.string.f_cellular_data_disabled_intent));
            }
        };

        buildDialog(builder,
                    resources.getString(R.string.f_cellular_data_disabled_title),
                    resources.getString(R.string.f_cellular_data_disabled_message),
                    resources.getString(R.string.f_cellular_data_disabled_enable),
                    posListener,
                    resources.getString(android.R.string.cancel),
                    DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

    /**
     * Creates "Low Storage" dialog.
     *
     * @param context
     *            application or activity context to get the resources and to start the intent
     * @param productName
     *            product name
     * @param requiredSize
     *            needed space
     * @param directory
     *            the directory to measure usable space on
     * @return {@link AlertDialog} dialog for low release storage
     * 
     * @see #createLowStorageDialog(Context, String, long, long)
     */
    @NonNull
    public static AlertDialog createLowStorageDialog(final @NonNull Context context,
                                                     @NonNull String productName,
                                                     long requiredSize,
                                                     @NonNull File directory)
    {
        // The free space is read once, here; the dialog shows that snapshot and never refreshes
        // it. File.getUsableSpace returns 0 when the path does not name a partition, so a missing
        // directory shows zero free space.
        return createLowStorageDialog(context, productName, requiredSize, directory.getUsableSpace());
    }

    /**
     * Creates "Low Storage" dialog.
     *
     * @param context
     *            application or activity context to get the resources and to start the intent
     * @param productName
     *            product name
     * @param requiredSize
     *            needed space
     * @param availableSize
     *            available space
     * @return {@link AlertDialog} dialog for low internal storage
     */
    @NonNull
    public static AlertDialog createLowStorageDialog(final @NonNull Context context,
                                                     @NonNull String productName,
                                                     long requiredSize,
                                                     long availableSize)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources resources = context.getResources();
        // Byte counts are shown in short, locale-formatted form. For example, 1500000 bytes shows
        // as roughly 1.4 or 1.5 MB, depending on whether the platform uses 1024- or 1000-based
        // units.
        final String reqFormattedSize = Formatter.formatShortFileSize(context, requiredSize);
        final String freeFormattedSize = Formatter.formatShortFileSize(context, availableSize);
        // The argument order (product name, required size, free size) must match the placeholders
        // in both string resources.
        String messageDescription = ProductNameFormatUtil.format(
                resources,
                R.string.f_low_storage_message_detailed_fireos,
                R.string.f_low_storage_message_detailed,
                productName,
                reqFormattedSize,
                freeFormattedSize);
        final String lowMemIntentString;

        // Emulated external storage opens a different storage settings action. The choice is made
        // once, when the dialog is built.
        if (Environment.isExternalStorageEmulated()) {
            lowMemIntentString = resources.getString(R.string.f_low_storage_emulated_intent);
        } else {
            lowMemIntentString = resources.getString(R.string.f_low_storage_intent);
        }

        // The action string was fixed above, so it is not read again from resources at click time.
        OnClickListener posListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                startIntent(context, lowMemIntentString);
            }
        };

        buildDialog(builder,
                    resources.getString(R.string.f_low_storage_title),
                    messageDescription,
                    resources.getString(R.string.f_manage_storage),
                    posListener,
                    resources.getString(R.string.f_low_storage_close),
                    DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

    /**
     * Creates "No Account" dialog.
     *
     * @param context
     *            application or activity context to get the resources and to start the intent
     * @return {@link AlertDialog} dialog for the case when user has no account registered
     */
    @NonNull
    public static AlertDialog createNoAccountDialog(final @NonNull Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources resources = context.getResources();

        OnClickListener posListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                startIntent(context, context.getResources().getString(R.string.f_register_intent));
            }
        };

        buildDialog(builder,
                    resources.getString(R.string.f_register_maintext),
                    ProductNameFormatUtil.format(
                            context.getResources(),
                            R.string.f_register_subtext_fireos,
                            R.string.f_register_subtext),
                    resources.getString(R.string.f_register),
                    posListener,
                    resources.getString(R.string.f_cancel),
                    DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

    /**
     * Creates "Data Roaming is off" dialog.
     *
     * @param context
     *            application or activity context to get the resources and to start the intent
     * @return {@link AlertDialog} dialog for no data roaming
     */
    @NonNull
    public static AlertDialog createNoDataRoamingDialog(final @NonNull Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources resources = context.getResources();

        OnClickListener posListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                startIntent(context, context.getResources().getString(R.string.f_no_data_roaming_intent));
            }
        };

        buildDialog(builder,
                    resources.getString(R.string.f_no_data_roaming_title),
                    resources.getString(R.string.f_no_data_roaming_message),
                    resources.getString(R.string.f_no_data_roaming_enable),
                    posListener,
                    resources.getString(android.R.string.cancel),
                    DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

    /**
     * Creates "Location Based Services Disabled" dialog
     *
     * @param context
     *            context application or activity context to get resources and to start an intent
     * @return {@link AlertDialog} dialog for LBS disabled
     */
    @NonNull
    public static AlertDialog createNoLBSDialog(final @NonNull Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources resources = context.getResources();

        OnClickListener posListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                startIntent(context, context.getResources().getString(R.string.f_no_lbs_intent));
            }
        };

        buildDialog(builder,
                    resources.getString(R.string.f_no_lbs_title),
                    ProductNameFormatUtil.format(
                            context.getResources(),
                            R.string.f_no_lbs_message_fireos,
                            R.string.f_no_lbs_message),
                    resources.getString(R.string.f_no_lbs_enable),
                    posListener,
                    resources.getString(R.string.f_no_lbs_cancel),
                    DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

    /**
     * Creates "No network connection available" dialog.
     *
     * @param context
     *            application or activity context to get the resources and to start the intent
     * @return {@link AlertDialog} dialog for no network
     */
    @NonNull
    public static AlertDialog createNoNetworkConnectionDialog(final @NonNull Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources resources = context.getResources();

        // The positive button opens Wi-Fi settings.
        OnClickListener wiFiPosListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                startIntent(context, context.getResources().getString(R.string.f_wifi_settings_intent));
            }
        };
        // The negative button opens cellular data settings instead of cancelling; cancel is the
        // neutral button.
        OnClickListener cellularNegListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                startIntent(context, context.getResources().getString(R.string.f_cellular_data_disabled_intent));
            }
        };

        buildDialog(builder,
                    resources.getString(R.string.f_no_network_title),
                    resources.getString(R.string.f_no_network_message),
                    resources.getString(R.string.f_wifi_settings),
                    wiFiPosListener,
                    resources.getString(R.string.f_cellular_data_disabled_enable),
                    cellularNegListener,
                    resources.getString(R.string.f_cancel),
                    DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

    /**
     * Creates "No network connection available" for third party dialog.
     *
     * @param context
     *            application or activity context to get the resources and to start the intent
     * @return {@link AlertDialog} dialog for no network
     */
    @NonNull
    public static AlertDialog createNoNetworkConnectionDialogThirdPartyDevice(final @NonNull Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources resources = context.getResources();

        OnClickListener posListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                startIntent(context, context.getResources().getString(R.string.f_settings_intent));
            }
        };

        // This variant offers only one general settings action, with no separate Wi-Fi or cellular
        // choice.
        buildDialog(builder,
                resources.getString(R.string.f_no_network_title),
                resources.getString(R.string.f_no_network_message),
                resources.getString(R.string.f_settings),
                posListener,
                resources.getString(R.string.f_cancel),
                DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

    /**
     * Creates "No WiFi connection available" dialog.
     *
     * @param context
     *            application or activity context to get the resources and to start the intent
     * @return {@link AlertDialog} dialog for no WiFi
     */
    @NonNull
    public static AlertDialog createNoWifiDialog(final @NonNull Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources resources = context.getResources();
        String title = resources.getString(R.string.f_no_wifi_title);
        String message = resources.getString(R.string.f_no_wifi_message);

        OnClickListener posListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                startIntent(context, context.getResources().getString(R.string.f_wifi_settings_intent));
            }
        };

        buildDialog(builder,
                    title,
                    message,
                    resources.getString(R.string.f_wifi_settings),
                    posListener,
                    resources.getString(R.string.f_no_wifi_cancel),
                    DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

    /**
     * Creates "Purchasing is disabled" dialog.
     * 
     * @param context
     *            application or activity context to get the resources
     * @return {@link AlertDialog} dialog for purchasing disabled
     */
    @NonNull
    public static AlertDialog createPurchasingDisabledDialog(final @NonNull Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources resources = context.getResources();

        // This dialog has no intent. Its only button uses the shared cancel listener, so
        // confirming it cancels the dialog.
        buildDialog(builder,
                    resources.getString(R.string.f_purchasing_disabled_title),
                    ProductNameFormatUtil.format(
                            context.getResources(),
                            R.string.f_purchasing_disabled_message_fireos,
                            R.string.f_purchasing_disabled_message),
                    resources.getString(R.string.f_demo_dialog_ok),
                    DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

    /**
     * Creates "WAN streaming not recommended" dialog.
     *
     * @param context
     *            application or activity context to get the resources and to start the intent
     * @return {@link AlertDialog} dialog for streaming over WAN
     */
    @NonNull
    public static AlertDialog createWanStreamingDialog(final @NonNull Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources resources = context.getResources();

        // The positive button sends the user to Wi-Fi settings, so streaming can continue off the
        // mobile network.
        OnClickListener posListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                startIntent(context, context.getResources().getString(R.string.f_wifi_settings_intent));
            }
        };

        buildDialog(builder,
                    resources.getString(R.string.f_wan_warning_notification_title),
                    resources.getString(R.string.f_wan_streaming_not_recommended_body),
                    resources.getString(R.string.f_wifi_settings),
                    posListener,
                    resources.getString(R.string.f_wan_warning_notification_cancel),
                    DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

    /**
     * Creates dialog informing user that data usage has exceeded the remaining budget and further data may incur additional charges.
     *
     * @param context
     *            application or activity context to get the resources and to start the intent
     * @return {@link AlertDialog} dialog for data usage exceeded budget
     */
    @NonNull
    public static AlertDialog createDownloadHardLimitDialog(final @NonNull Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources resources = context.getResources();

        OnClickListener posListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                startIntent(context, context.getResources().getString(R.string.f_wifi_settings_intent));
            }
        };

        String title = resources.getString(R.string.f_wan_warning_hard_limit_title);
        String message;

        // DownloadManager returns null when no mobile download limit is set, so the boxed Long is
        // checked before it is unboxed for formatting.
        Long maxBytesOverMobile = DownloadManager.getMaxBytesOverMobile(context);
        if (maxBytesOverMobile != null) {
            String usageLimitStr = Formatter.formatShortFileSize(context, maxBytesOverMobile);
            // The formatted limit fills the single placeholder in the message; without a limit, a
            // message with no placeholder is used.
            message = resources.getString(R.string.f_wan_warning_hard_limit_message, usageLimitStr);
        } else {
            message = resources.getString(R.string.f_wan_warning_hard_limit_message_unspecified);
        }

        buildDialog(builder,
                    title,
                    message,
                    resources.getString(R.string.f_wifi_settings),
                    posListener,
                    resources.getString(R.string.f_wan_warning_notification_cancel),
                    DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }
}
