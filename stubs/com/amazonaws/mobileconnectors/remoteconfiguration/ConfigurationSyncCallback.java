// Stand-in for the callback of a remote configuration sync
// (com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback).
package com.amazonaws.mobileconnectors.remoteconfiguration;

/**
 * Told how a sync ended.
 */
public interface ConfigurationSyncCallback {
    void onConfigurationModified(Configuration configuration);

    void onConfigurationUnmodified(Configuration configuration);

    void onFailure(Exception exception);

    void onThrottle(long interval);
}
