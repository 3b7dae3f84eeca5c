package com.amazon.tahoe.service.utils;

public final class Utils {

    private final static String TAG_PREFIX = "tahoe.";

    /**
     * Returns log tag for a specific class: the "tahoe." prefix followed by its simple class name.
     * @param clazz a class whose log tag is needed
     * @return class log tag
     */
    public static String getTag(final Class clazz) {
        // For example, FreeTimeAPI gives "tahoe.FreeTimeAPI".
        return TAG_PREFIX + clazz.getSimpleName();
    }
}
