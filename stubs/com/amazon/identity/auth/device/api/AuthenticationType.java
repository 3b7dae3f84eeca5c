/*
 * Stands in for the device sign-in library's kinds of request authentication.
 */
package com.amazon.identity.auth.device.api;

/**
 * How a request is signed.
 */
public enum AuthenticationType {
    OAuth
}
