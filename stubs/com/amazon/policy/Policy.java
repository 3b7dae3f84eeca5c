/*
 * Stands in for one device policy and its attributes.
 */
package com.amazon.policy;

import android.content.Intent;

import java.util.Map;

/**
 * A snapshot of one policy's attributes.
 */
public final class Policy {
    private final String mName;
    private final Map<String, Boolean> mAttributes;

    Policy(final String name, final Map<String, Boolean> attributes) {
        mName = name;
        mAttributes = attributes;
    }

    /**
     * @return the attribute, or null when it is not set
     */
    public PolicyAttribute getAttribute(final String name) {
        final Boolean value = mAttributes.get(name);
        return value == null ? null : new PolicyAttribute(value);
    }

    /**
     * @return the intent of the device administrator screen that asks to set the attribute
     */
    public Intent getIntentForDeviceAdmin(final String attribute, final boolean value) {
        return new Intent("com.amazon.policy.action.CHANGE_POLICY")
                .putExtra("policy", mName)
                .putExtra("attribute", attribute)
                .putExtra("value", value);
    }
}
