/*
 * Stands in for the device sign-in library's manager of several accounts on one device.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;

/**
 * Callers only construct it; the device has one signed-in account.
 */
public class MultipleAccountManager {
    public MultipleAccountManager(final Context context) {
    }
}
