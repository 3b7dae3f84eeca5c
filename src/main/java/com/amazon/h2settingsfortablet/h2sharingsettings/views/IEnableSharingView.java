/*
 * Extends IBaseView with one callback reporting whether setting sharing succeeded.
 */
package com.amazon.h2settingsfortablet.h2sharingsettings.views;

public interface IEnableSharingView extends IBaseView {
    void onSetSharingComplete(boolean isSuccess);
}
