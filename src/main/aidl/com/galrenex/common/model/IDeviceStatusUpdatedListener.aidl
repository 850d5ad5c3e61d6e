package com.galrenex.common.model;

interface IDeviceStatusUpdatedListener {
    void onUpdated(in Map oldStatus, in Map newStatus);
}
