/*
 * Reads the profiles policy from a policy manager created for the given context and reduces it to
 * one on/off flag for profiles.
 */
package com.amazon.alta.h2shared.helpers;

import android.content.Context;

import androidx.annotation.NonNull;

import com.amazon.policy.AmazonPolicyManager;
import com.amazon.policy.Policy;
import com.amazon.policy.PolicyAttribute;

/**
 * Wrapper class to provide access to the Alta policy service
 */
public final class PolicyHelper {

    private final Context mContext;
    private final AmazonPolicyManager mPolicyManager;

    public PolicyHelper(@NonNull final Context context) {
        mContext = context;
        mPolicyManager = AmazonPolicyManager.newInstance(mContext);
    }

    public final Policy getPolicy() {
        // Queried on each call rather than cached.
        return mPolicyManager.getPolicy("POLICY_PROFILES");
    }

    public final boolean profilesEnabled() {
        final Policy policy = getPolicy();
        final PolicyAttribute policyAttribute = policy.getAttribute("ENABLED");
        // A policy with no ENABLED attribute counts as enabled, so profiles are off only when the
        // attribute is present and false.
        if (policyAttribute == null) {
            return true;
        } else {
            return policyAttribute.getBoolean();
        }
    }
}
