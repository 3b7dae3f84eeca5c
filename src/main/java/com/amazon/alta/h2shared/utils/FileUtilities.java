package com.amazon.alta.h2shared.utils;

import android.util.Log;

import com.amazon.android.os.AmazonEnvironment;
import com.amazon.android.os.SharedAssetStorage;

import java.io.File;

/**
 * This is a utility class designed to capture commonly used methods and variables that are used in
 * application code.
 */
public class FileUtilities {
    /**
     * Enumeration which represents directory names that are used in the H2 client service package
     * such that they are readable and associated with constants that can be called directly.
     *
     *   DATABASE             ::: used to denote the name of the database directory
     *   ICON                 ::: used to denote directory name of icon image saved to disk
     *   DEFAULT_ICONS        ::: used to denote the name of the default icon directory
     *   AVATAR_CHILD         ::: used to denote the name of the child avatar directory
     *   AVATAR_ADULT         ::: used to denote the name of the adult avatar directory
     */
    public enum AppDirectory {
        /**
         * These names become on-disk directory names. Renaming one points code at a different
         * directory, which starts out empty.
         */
        DATABASE("databases"),
        ICON("icons"),
        DEFAULT_ICONS("default_icons"),
        AVATAR_CHILD("icon_store_child"),
        AVATAR_ADULT("icon_store_adult");

        private final String mDirectoryName;

        AppDirectory(final String directoryName) {
            mDirectoryName = directoryName;
        }

        public final String getDirectoryName() {
            return mDirectoryName;
        }
    }

    // Tag for logging
    private static final String TAG = Utils.getTag(FileUtilities.class);

    /**
     * This method takes the package name of an APK and the desired sub directory and returns the
     * associated file.
     *
     * @param packageName the package name of the application
     * @param appDirectory the desired AppDirectory
     * @return returns the requested sub-directory
     */
    public static File getAppDirectory(final String packageName,
                                       final AppDirectory appDirectory) {
        // Builds <secured storage>/<packageName>/<directory name>, creating and sharing each level
        // the first time it is missing. The package directory is made first because mkdir creates
        // only one level.
        final File appDirectoryFile;
        final File appSubDirectoryToReturn;
        final File mainAppSubDirectory;

        appDirectoryFile = AmazonEnvironment.getSecuredStorageDirectory();
        // With no secured storage the result is an empty relative path, not null, so callers get
        // no error from here.
        if (appDirectoryFile == null) {
            Log.e(TAG, "AmazonEnvironment.getSecuredStorageDirectory() returned a null " +
                    "File." + "this should only happen in unit tests.");
            appSubDirectoryToReturn = new File("");
        } else {
            mainAppSubDirectory = new File(appDirectoryFile.getAbsolutePath()
                    + File.separator + packageName);

            if (!mainAppSubDirectory.exists()) {
                mainAppSubDirectory.mkdir();
                // Sharing runs only when this call creates the directory; a directory that already
                // exists is left as it is.
                SharedAssetStorage.shareFileOrDirectory(
                        mainAppSubDirectory.getAbsolutePath(), true, true, true);
            }

            appSubDirectoryToReturn = new File(mainAppSubDirectory.getAbsolutePath()
                    + File.separator + appDirectory.getDirectoryName());

            if (!appSubDirectoryToReturn.exists()) {
                appSubDirectoryToReturn.mkdir();
                SharedAssetStorage.shareFileOrDirectory(
                        appSubDirectoryToReturn.getAbsolutePath(), true, true, true);
            }
        }
        return appSubDirectoryToReturn;
    }

    /**
     * This method takes no parameters and returns a link to the place holder icon that is
     * associated with the H2 device.
     *
     * @return the place holder icon URL
     */
    public static String getPlaceholderIconUrl() {
        return "http://g-ec2.images-amazon.com/images/G/01/kindle/tahoe/avatars/jem/"
                + "avatar_12._V393611965_.png";
    }

    /**
     * This method takes no parameters and returns the absolute path to the place holder icon that
     * is associated with the H2 device.
     *
     * @return the absolute path for the place holder icon that is required for the default icon
     */
    public static String getPlaceholderIconPath() {
        // For example <secured
        // storage>/com.amazon.alta.h2clientservice/default_icons/icon_placeholder.png. Calling
        // this creates the directories if they are missing.
        String placeholderIconPath = getAppDirectory("com.amazon.alta.h2clientservice",
                AppDirectory.DEFAULT_ICONS).getAbsolutePath();
        placeholderIconPath += File.separator + "icon_placeholder.png";
        return placeholderIconPath;
    }

    /**
     * This is a method which takes in a URL which has been passed around as a query string, and
     * un-escapes it by replacing the %2F with a /.
     * @param escapedURI  the URL to un-escape
     * @return  the un-escaped URL
     */
    public static String unEscapeURL(final String escapedURI) {
        // replaceAll takes a regex, but "%2F" has no special characters. Only the upper-case form
        // is replaced, so "%2f" and other escapes stay as they are. A null URL throws
        // NullPointerException.
        return escapedURI.replaceAll("%2F", "/");
    }
}
