/*
 * Extends IBaseView with three outcome callbacks: flow error, flow skipped, flow completed.
 */
package com.amazon.h2settingsfortablet.h2sharingsettings.views;

public interface IPIVFlowView extends IBaseView {
    void onErrorInFlow();

    void onFlowSkipped();

    void onCompleted();
}
