/*
 * Subclasses the platform check box preference without adding behaviour and exposes only the
 * single-context constructor.
 */
package amazon.fluid.preference;

import android.content.Context;

/**
 * The library's check box preference; it behaves as the platform's.
 */
public class CheckBoxPreference extends android.preference.CheckBoxPreference {

    public CheckBoxPreference(Context context) {
        super(context);
    }
}
