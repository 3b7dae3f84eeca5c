/*
 * A single constant. As a plain enum, its default toString returns the constant name,
 * HOUSEHOLD_ID.
 */
package com.amazon.alta.h2shared.models;

/**
 * Keys of the device-wide settings the household service writes; toString() is the key.
 */
public enum SettingsKey {
    HOUSEHOLD_ID
}
