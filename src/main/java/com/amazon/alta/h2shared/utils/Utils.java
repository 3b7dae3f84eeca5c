package com.amazon.alta.h2shared.utils;

/**
 * This is a utility class designed to capture commonly used methods and variables that are used in
 * application code.
 */
public final class Utils {
    /**
     * @param clazz the class for which to get the tag
     * @return the tag for the given class to be used in logging messages
     */
    public static String getTag(final Class<?> clazz) {
        // For example, BuildUtils gives "alta.BuildUtils". Two classes with the same simple name
        // share a tag.
        return "alta." + clazz.getSimpleName();
    }

    /**
     * Check if a string is a null or empty.
     *
     * @param  verifyString  the string to be verified
     * @return true if and only if the string is null or empty.
     */
    public static boolean isNullOrEmpty(final String verifyString) {
        // A string of only spaces is not empty here.
        return verifyString == null || verifyString.isEmpty();
    }

    /**
     * Check if a string is not a null and not empty.
     *
     * @param  verifyString  the string to be verified
     * @return true if and only if the string is not null and not empty.
     */
    public static boolean isNotEmpty(final String verifyString) {
        return !isNullOrEmpty(verifyString);
    }
}
