/*
 * Sets up initial on/off attribute state, then gets each change as a boolean.
 */
package com.brimevel.virtual.device.app;

public interface OnOffManager {
    //Attribute
    public void initAttributeValue();
    public void  handleOnOffChanged(boolean onOff);
}
