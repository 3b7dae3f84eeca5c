/*
 * Extends java.util.Observer with an onError callback that takes an integer error value.
 */
package com.amazon.h2settingsfortablet.presenters;

import java.util.Observer;

public interface IH2Observer extends Observer {
    void onError(int error);

}
