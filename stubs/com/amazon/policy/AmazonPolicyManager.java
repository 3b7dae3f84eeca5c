/*
 * Stands in for the device policy manager. No policy attribute is set on a fresh device, so
 * profiles are enabled and profile creation is not blocked; tests set attributes with
 * setAttribute.
 */
package com.amazon.policy;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the device's policies by name.
 */
public final class AmazonPolicyManager {
    private static final Map<String, Map<String, Boolean>> sAttributes = new HashMap<>();

    private AmazonPolicyManager() {
    }

    public static AmazonPolicyManager newInstance(final Context context) {
        return new AmazonPolicyManager();
    }

    /**
     * @return the named policy; never null, a policy nobody set has no attributes
     */
    public Policy getPolicy(final String name) {
        synchronized (sAttributes) {
            final Map<String, Boolean> attributes = sAttributes.get(name);
            return new Policy(name, attributes == null ? new HashMap<String, Boolean>()
                    : new HashMap<>(attributes));
        }
    }

    /**
     * Sets a policy attribute, as a device administrator would; null removes it.
     */
    public static void setAttribute(final String policy, final String attribute, final Boolean value) {
        synchronized (sAttributes) {
            if (!sAttributes.containsKey(policy)) {
                sAttributes.put(policy, new HashMap<String, Boolean>());
            }
            if (value == null) {
                sAttributes.get(policy).remove(attribute);
            } else {
                sAttributes.get(policy).put(attribute, value);
            }
        }
    }
}
