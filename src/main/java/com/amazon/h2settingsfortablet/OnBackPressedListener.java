/*
 * Empty marker type; H2Activity only checks whether a listener is held.
 */
package com.amazon.h2settingsfortablet;

public interface OnBackPressedListener {
}
