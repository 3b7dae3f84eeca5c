/*
 * Holds the intent extra key name for the copy action list.
 */
package com.amazon.h2settingsfortablet.utils;

public final class Constants {
    public static final String PIV_COPY_ACTION_LIST_EXTRA = "COPY_ACTION_LIST";
}
