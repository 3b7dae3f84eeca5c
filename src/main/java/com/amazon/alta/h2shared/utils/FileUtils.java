package com.amazon.alta.h2shared.utils;

import java.io.File;

/**
 * This is a utility class designed to capture commonly used methods and variables that are used in
 * application code.
 */
@Deprecated
public final class FileUtils {
    /**
     * Privately instantiate an instance of FileUtilities to implement static functionality.
     */
    private static final FileUtilities mFileUtilities = new FileUtilities();

    /**
     * This method takes the package name of an APK and the desired sub directory and returns the
     * associated file.
     *
     * @param packageName the package name of the application
     * @param appDirectory the desired AppDirectory
     * @return returns the requested sub-directory
     */
    public static File getAppDirectory(final String packageName,
                                       final FileUtilities.AppDirectory appDirectory) {
        // Every method here forwards to the same-named static method of FileUtilities, so both
        // classes behave identically, including directory creation and sharing on first use.
        return mFileUtilities.getAppDirectory(packageName, appDirectory);
    }

    /**
     * This method takes no parameters and returns a link to the place holder icon that is
     * associated with the H2 device.
     *
     * @return the place holder icon URL
     */
    public static String getPlaceholderIconUrl() {
        return mFileUtilities.getPlaceholderIconUrl();
    }

    /**
     * This method takes no parameters and returns the absolute path to the place holder icon that
     * is associated with the H2 device.
     *
     * @return the absolute path for the place holder icon that is required for the default icon
     */
    public static String getPlaceholderIconPath() {
        // Creates the default icon directory as a side effect when it is missing.
        return mFileUtilities.getPlaceholderIconPath();
    }

    /**
     * This is a method which takes in a URL which has been passed around as a query string, and
     * un-escapes it by replacing the %2F with a /.
     * @param escapedURI  the URL to un-escape
     * @return  the un-escaped URL
     */
    public static String unEscapeURL(final String escapedURI) {
        // Same handling as FileUtilities.unEscapeURL: only upper-case "%2F" is replaced, and a
        // null URL throws NullPointerException.
        return mFileUtilities.unEscapeURL(escapedURI);
    }
}
