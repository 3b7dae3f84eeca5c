/*
 * Stands in for the device sign-in library's choice of sign-in screen.
 */
package com.amazon.identity.auth.device.api;

/**
 * Which sign-in screen a request with UI would show.
 */
public enum SigninOption {
    MyAccountSignin,
    WebviewSignin
}
