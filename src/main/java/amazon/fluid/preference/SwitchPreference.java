/*
 * Subclasses the platform switch preference without change and offers only the single-context
 * constructor.
 */
package amazon.fluid.preference;

import android.content.Context;

/**
 * The library's switch preference; it behaves as the platform's.
 */
public class SwitchPreference extends android.preference.SwitchPreference {

    public SwitchPreference(Context context) {
        super(context);
    }
}
