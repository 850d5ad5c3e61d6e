package com.galrenex.common.model;

import com.galrenex.common.db.entity.DeviceEntity;

interface IDeviceEntityListener {
    void onResult(in DeviceEntity deviceEntity);
    void onTimeout();
}
