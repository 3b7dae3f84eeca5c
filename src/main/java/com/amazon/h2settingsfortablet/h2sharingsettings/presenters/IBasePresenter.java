package com.amazon.h2settingsfortablet.h2sharingsettings.presenters;

/**
 * Presenter interface for MVP implementation
 */
public interface IBasePresenter {

	/**
	 * Initialize presenter
	 */
	void start();

	/**
	 * Clean it up
	 */
	void cleanUp();

}
