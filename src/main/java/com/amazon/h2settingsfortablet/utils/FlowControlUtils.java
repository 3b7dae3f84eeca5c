package com.amazon.h2settingsfortablet.utils;

import android.os.Bundle;
import android.util.Log;

import com.amazon.alta.h2shared.utils.Utils;

import java.util.List;

/**
 * FlowControlUtils for passing on extras.
 */
public class FlowControlUtils {

    private static final String TAG = Utils.getTag(FlowControlUtils.class);

    public enum FlowType {
        ADD_ADULT,
        EDIT_ADULT,
        DEFAULT
    }

    /**
     * populateWithRequiredExtras
     * @param input: Input of bundle extras from which we need to take the fine extras.
     * @param output: copy the required extras and put it in output bundle.
     * @param extrasToBePassedOn: List of required extras.
     *                            If not specified nothing is copied.
     */
    public static void populateWithRequiredExtras(Bundle input, Bundle output,
                                                  List<String> extrasToBePassedOn) {
        if ((input == null) || (extrasToBePassedOn == null)) {
            Log.i(TAG, "Input or extrasToBePassedOn is null. Returning");
            return;
        }

        if (output == null) {
            Log.e(TAG, "Output bundle should not be null. Fix this");
            return;
        }

        // Removing keys from a copy instead of from input lets the loop walk input's key set
        // without changing it mid-iteration; input is left untouched.
        Bundle toBeCopied = new Bundle(input);

        for (String key : input.keySet()) {
            if (!extrasToBePassedOn.contains(key)) {
                toBeCopied.remove(key);
            } else {
                Log.i(TAG, "Passing extra key: " + key);
            }
        }

        // Keys already in output with the same name are overwritten by the copied values.
        output.putAll(toBeCopied);
    }

    public static FlowControlUtils.FlowType getFlowType(Bundle input) {
        // A missing "FlowType" extra gives DEFAULT; a string that names no FlowType constant makes
        // valueOf throw IllegalArgumentException.
        return (input == null)
                ? FlowType.DEFAULT
                : FlowType.valueOf(input.getString("FlowType", FlowType.DEFAULT.name()));
    }

}
