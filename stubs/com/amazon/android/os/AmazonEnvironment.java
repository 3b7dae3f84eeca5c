/*
 * Stands in for the device's storage locations: the secured storage shared between apps is a
 * directory under java.io.tmpdir.
 */
package com.amazon.android.os;

import java.io.File;

/**
 * Storage locations of the device.
 */
public final class AmazonEnvironment {
    private AmazonEnvironment() {
    }

    /**
     * @return the secured storage directory, created when missing
     */
    public static File getSecuredStorageDirectory() {
        final File directory = new File(System.getProperty("java.io.tmpdir"), "secured-storage");
        directory.mkdirs();
        return directory;
    }
}
