package com.amazon.h2settingsfortablet.map;

import com.amazon.identity.auth.device.api.MAPInformationProvider;

/**
 * Provides the information required for the MAP Framework to operate.
 */
public class H2SettingsMAPInformationProvider extends MAPInformationProvider {
    // Empty by design.
}
