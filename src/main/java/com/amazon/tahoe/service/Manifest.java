package com.amazon.tahoe.service;

/**
 * Lowercase nested class name matches the Android Manifest.permission convention.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission used for binding to the FreeTime service.
         */
        public static final String BIND_SERVICE = "com.amazon.tahoe.BIND_SERVICE";
    }
}
