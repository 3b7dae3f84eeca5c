package com.amazon.h2settingsfortablet.presenters;

/**
 * A simple top-level presenter for branded presenters.
 */
public interface IPresenter {
    /**
     * Load data from the h2 manager.
     * @param showProgressDialog Shall the user be presented with a progress dialog?
     */
    void loadData(boolean showProgressDialog);
}
