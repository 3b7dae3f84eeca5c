/*
 * Stands in for one attribute of a device policy.
 */
package com.amazon.policy;

/**
 * A policy attribute's value.
 */
public final class PolicyAttribute {
    private final boolean mValue;

    PolicyAttribute(final boolean value) {
        mValue = value;
    }

    public boolean getBoolean() {
        return mValue;
    }
}
