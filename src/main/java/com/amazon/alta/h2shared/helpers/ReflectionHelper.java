package com.amazon.alta.h2shared.helpers;

import com.amazon.alta.h2shared.utils.Utils;

/**
 * Wrapper class to deal with reflection-based access to system resources
 */
public final class ReflectionHelper {
    private static final String TAG = Utils.getTag(ReflectionHelper.class);

    /**
     * Holds no state, so any instance can be shared or replaced.
     */
    public ReflectionHelper() {
    }
}
