/*
 * Stands in for the device sign-in library's base class of an app's information provider.
 */
package com.amazon.identity.auth.device.api;

/**
 * Apps subclass it to tell the sign-in library about themselves; the defaults are enough here.
 */
public class MAPInformationProvider {
}
