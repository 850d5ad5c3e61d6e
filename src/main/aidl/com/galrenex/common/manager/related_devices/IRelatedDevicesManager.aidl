package com.galrenex.common.manager.related_devices;

import com.galrenex.common.db.entity.RelatedDeviceEntity;
import com.galrenex.common.model.IRelatedDeviceIdsChangedListener;
import com.galrenex.common.model.ISubscribeCallback;

interface IRelatedDevicesManager {
    void startAutoReport();
    void stopAutoReport();
    List<String> getRelatedDeviceIds();
    List<RelatedDeviceEntity> getRelatedDevices();
    void addRelateDevice(String id, boolean isZigbeeSubDevice);
    void removeRelateDevice(String id);
    void removeAllRelateDevices();
    boolean isDeviceRelated(String deviceId);
    void replaceAllRelatedDevices(in List<RelatedDeviceEntity> relatedDevices);
    ISubscribeCallback registerNonZigbeeRelatedDeviceIdsChanged(IRelatedDeviceIdsChangedListener listener);
    ISubscribeCallback registerRelatedDeviceIdsChanged(IRelatedDeviceIdsChangedListener listener);
    void replaceRelatedDeviceMacsWithDeviceIds();
}
