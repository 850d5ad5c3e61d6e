package com.galrenex.common.manager.operator;

import com.galrenex.common.model.IPromiseCallback;

interface IOperatorManager {
    void changeDeviceStatus(String deviceId, in Map newStatus, IPromiseCallback promise);
}
