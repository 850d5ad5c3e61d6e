/*
 * Receives color attribute updates as ints, one handler per attribute, after per-endpoint
 * initialization through initAttributeValue.
 */
package com.brimevel.virtual.device.app;

public interface ColorControlManager {
    public void initAttributeValue(int endpointId);

    public void  HandleColorModeChanged(int color_mode);

    public void  HandleCurrentHueChanged(int hue);

    public void  HandleCurrentSaturationChanged(int saturation);

    public void  HandleColorTemperatureChanged(int color_temperature);

    public void  HandleEnhancedColorModeChanged(int enhanced_color_mode);
}
