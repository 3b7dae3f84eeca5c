/*
 * An empty subclass that takes all of its behaviour from SettingsActivity.
 */
package com.amazon.h2settingsfortablet.webview;

import com.amazon.h2settingsfortablet.SettingsActivity;

public class AddCardActivity extends SettingsActivity  {
}
