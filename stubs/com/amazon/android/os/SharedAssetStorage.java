/*
 * Stands in for the device's shared asset storage: an app's part of the secured storage, and
 * sharing a file by opening its permissions to other apps.
 */
package com.amazon.android.os;

import android.content.Context;

import java.io.File;

/**
 * Files that apps share through the secured storage.
 */
public final class SharedAssetStorage {
    private SharedAssetStorage() {
    }

    /**
     * Opens the file or directory to other apps: readable, writable, executable as asked.
     */
    public static void shareFileOrDirectory(final String path, final boolean readable,
                                            final boolean writable, final boolean executable) {
        final File file = new File(path);
        file.setReadable(readable, false);
        file.setWritable(writable, false);
        file.setExecutable(executable, false);
    }

    /**
     * @return the app's directory in the secured storage, created when missing
     */
    public static File getSecuredStorageDirectory(final Context context) {
        final File directory = new File(AmazonEnvironment.getSecuredStorageDirectory(),
                context.getPackageName());
        directory.mkdirs();
        return directory;
    }
}
