/*
 * Receives event codes as longs and notices that a cluster was initialized on an endpoint.
 */
package com.brimevel.virtual.device.app;

public interface DeviceAppCallback {
    public void onEvent(long eventType);
    public void onClusterInit(DeviceApp deviceApp,long clusterId,int endpoint);
}
