/*
 * Chooses one of two string resources with a device check and formats it with the caller's
 * arguments. The class holds no state and has only static methods.
 */
package amazon.fluid.util;

import android.content.res.Resources;

/**
 * Picks between a string worded for the maker's own devices and a generic one.
 */
public final class ProductNameFormatUtil {

    /**
     * The constructor is private so the utility is never instantiated.
     */
    private ProductNameFormatUtil() {
    }

    /**
     * Formats the device-specific string on the maker's own devices and the generic string elsewhere.
     *
     * @param res resources to read the strings from
     * @param ownDeviceResId string used on the maker's own devices
     * @param defaultResId string used on every other device
     * @param args format arguments, the same for both strings
     * @return the formatted string
     */
    public static String format(Resources res, int ownDeviceResId, int defaultResId, Object... args) {
        // FontSupport holds the library's one test for the maker's own devices: they need no fallback fonts.
        int resId = FontSupport.needApplySupportedFonts() ? defaultResId : ownDeviceResId;
        // getString with arguments formats the way String.format does, so both resources must take
        // the same arguments in number and type.
        return res.getString(resId, args);
    }
}
