package com.galrenex.common.model;

interface IDeviceOnlineStatusUpdatedListener {
    void onChanged(boolean online, boolean lanOnline);
}
