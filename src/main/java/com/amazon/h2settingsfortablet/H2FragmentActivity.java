/*
 * Hosts screens in R.id.fragment_frame and shows dialog fragments, creating both by reflection
 * from their class. The IfConnected variants check the network first; when offline they show the
 * finishing no-Wi-Fi dialog instead, which closes the activity if no screen is loaded yet.
 * Subclasses must let this onCreate run before any load so that the frame layout exists.
 */
package com.amazon.h2settingsfortablet;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import com.amazon.alta.h2shared.utils.NetworkUtils;
import com.amazon.alta.h2shared.utils.Utils;

public abstract class H2FragmentActivity extends H2Activity {
    private static final String TAG = Utils.getTag(H2FragmentActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_frame);
    }

    /**
     * Does nothing when the class on top already matches by name. The first fragment is added
     * without a back-stack entry; later ones replace it and push an entry, so back returns to the
     * previous screen, and from the first screen back leaves the activity.
     */
    public final void loadFragmentIfConnected(Class<? extends Fragment> fragmentClass, Bundle arguments) {
        if (!NetworkUtils.isConnected(this)) {
            Log.i(TAG, "Attempted to load " + fragmentClass.getName() + " fragment but no network connection.");
            showNoWifiDialog();
            return;
        }
        FragmentManager fragmentManager = getFragmentManager();
        Fragment topFragment = fragmentManager.findFragmentById(R.id.fragment_frame);
        String topFragmentName = topFragment != null ? topFragment.getClass().getName() : null;
        if (topFragmentName != null && topFragmentName.equals(fragmentClass.getName())) {
            Log.i(TAG, "Fragment " + topFragmentName + " is already top of the stack, returning");
            return;
        }
        Fragment fragment = createFragment(fragmentClass);
        fragment.setArguments(arguments);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (topFragment == null) {
            // The tag is the class's toString, so it reads "class " followed by the full class
            // name.
            transaction.add(R.id.fragment_frame, fragment, fragmentClass.toString());
        } else {
            transaction.replace(R.id.fragment_frame, fragment, fragmentClass.toString());
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Shows the dialog with no network check, tagged the same way as the fragments above.
     */
    public final void loadDialog(Class<? extends DialogFragment> dialogFragmentClass, Bundle args) {
        DialogFragment dialogFragment = (DialogFragment) createFragment(dialogFragmentClass);
        dialogFragment.setArguments(args);
        dialogFragment.show(getFragmentManager(), dialogFragmentClass.toString());
    }

    public final void loadDialogIfConnected(Class<? extends DialogFragment> dialogFragmentClass, Bundle args) {
        if (!NetworkUtils.isConnected(this)) {
            Log.i(TAG, "Attempted to load " + dialogFragmentClass.getName() + " dialog but no network connection.");
            showNoWifiDialog();
        } else {
            loadDialog(dialogFragmentClass, args);
        }
    }

    /**
     * The fragment class needs an accessible no-argument constructor; if reflection fails, this
     * logs the error and returns null.
     */
    private static Fragment createFragment(Class<? extends Fragment> fragmentClass) {
        try {
            return fragmentClass.newInstance();
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Caught IllegalAccessException when trying to createFragment.", e);
            return null;
        } catch (InstantiationException e) {
            Log.e(TAG, "Caught InstantiationException when trying to createFragment.", e);
            return null;
        }
    }
}
