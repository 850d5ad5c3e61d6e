/*
 * Declares one hook for setting initial power source attribute values.
 */
package com.brimevel.virtual.device.app;

public interface PowerSourceManager {
    //Attribute
    public void initAttributeValue();
}
