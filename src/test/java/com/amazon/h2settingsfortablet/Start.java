/*
 * Launches one activity under Robolectric with native graphics, then prints its on-screen texts
 * and saves a picture of it. The test method builds an intent from system properties with intent
 * and passes it to start, which calls Device.setUp before open. open resolves the component, takes
 * down a finishing previous activity held in Device.sForeground, sets up the new one and calls
 * Device.settle. texts then walks the decor view and any showing dialogs, and the decor view is
 * drawn into a PNG. Device.sForeground is the state shared across successive open calls.
 */
package com.amazon.h2settingsfortablet;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the device does: the stand-ins are registered, the activity that resolves the
 * intent {@code -Daction=...} (optional {@code -Ddata=URI}, {@code -Dextras=key=value,...}) is started,
 * and the texts the screen shows are printed and the screen is written to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The extras default to "", which splits into one empty pair; that pair has no '=', so no
        // extra is added.
        final Activity activity = start(intent(System.getProperty("action", "com.amazon.alta.HOUSEHOLD_SETTINGS"),
                System.getProperty("data"), System.getProperty("extras", "")));
        for (String text : texts(activity)) {
            System.out.println("SCREEN: " + text);
        }
        final View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's measured size, so the screen must be laid out by now;
        // a zero width or height makes createBitmap throw.
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * An intent for the action, with the data URI if given and string extras from "key=value,...".
     */
    static Intent intent(final String action, final String data, final String extras) {
        final Intent intent = new Intent(action);
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        // The split is at the first '=' only: "a=1,b=x=y" gives a to "1" and b to "x=y", and a
        // pair without '=' is dropped.
        for (String pair : extras.split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        return intent;
    }

    /**
     * Registers the stand-ins and opens the activity that the intent resolves to.
     */
    static Activity start(final Intent intent) throws ClassNotFoundException {
        Device.setUp();
        return open(intent);
    }

    /**
     * Starts the activity that the intent resolves to (or names) against the stand-ins as they are,
     * and lets it settle. The activity opened before it is destroyed if it has finished, as on the device.
     */
    @SuppressWarnings("unchecked")
    static Activity open(final Intent intent) throws ClassNotFoundException {
        final Application app = RuntimeEnvironment.getApplication();
        // Work on a copy so that setting the class name leaves the caller's intent unchanged.
        final Intent copy = new Intent(intent);
        if (copy.getComponent() == null) {
            // resolveActivity returns null when nothing matches the intent, so an unknown action
            // fails here with a NullPointerException.
            copy.setClassName(app, app.getPackageManager().resolveActivity(copy, 0).activityInfo.name);
        }
        // Only a finishing activity is taken down; one still running keeps its state while its
        // controller is replaced below.
        if (Device.sForeground != null && Device.sForeground.get().isFinishing()) {
            Device.sForeground.pause().stop().destroy();
        }
        Device.sForeground = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(copy.getComponent().getClassName()), copy).setup();
        Device.settle();
        return Device.sForeground.get();
    }

    /**
     * The texts of the activity's visible views, then of each dialog that shows.
     */
    static List<String> texts(final Activity activity) {
        final List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        // The list can hold dialogs that were shown and later dismissed, so each one is checked
        // before its texts are collected.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    private static void collect(final View view, final List<String> texts) {
        // A view that is not VISIBLE cuts off its whole subtree, so texts inside hidden containers
        // are skipped; the walk is depth-first, parents before children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped. Buttons and edit fields are TextViews, so their labels and
        // contents are collected too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
