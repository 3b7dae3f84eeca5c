/*
 * Stands in for the device sign-in library's base callback that callers subclass.
 */
package com.amazon.identity.auth.device.api;

/**
 * A callback for callers to subclass.
 */
public abstract class DefaultCallback implements Callback {
}
