package com.amazon.h2settingsfortablet.h2sharingsettings.utils;

/**
 * Static methods for logging.
 */
public class LogUtils {

    /** common prefix for tags. */
    private static final String PREFIX = "h2settings.";

    /** Debug flag to be used to control log  */
    public static final boolean DBG = false;

    /**
     * to get tag value.
     * @param value string representation of tag
     * @return tag value
     */
    public static String getTag(String value) {
        // For example, getTag("Utils") returns "h2settings.Utils".
        return PREFIX + value;
    }

    /**
     * Uses the simple name, so classes that share a simple name also share a tag.
     */
    public static String getTag(Class<?> clazz) {
        return getTag(clazz.getSimpleName());
    }
}
