package com.galrenex.common.model;

interface ISubDevicesMatterSyncResultCallback {
    void onResult(in List<String> successSerialNumbers, in List<String> failedSerialNumbers);
}
