// Stand-in for the attributes a remote configuration request carries
// (com.amazonaws.mobileconnectors.remoteconfiguration.Attributes). Only the members the app calls.
package com.amazonaws.mobileconnectors.remoteconfiguration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named string attributes of a device, sent along with each sync. A null value removes the
 * attribute.
 */
public class Attributes {

    private final Map<String, String> mAttributes = new LinkedHashMap<String, String>();

    Attributes() {
    }

    public synchronized void addAttribute(final String name, final String value) {
        if (value == null) {
            mAttributes.remove(name);
        } else {
            mAttributes.put(name, value);
        }
    }

    @Override
    public synchronized String toString() {
        return mAttributes.toString();
    }
}
