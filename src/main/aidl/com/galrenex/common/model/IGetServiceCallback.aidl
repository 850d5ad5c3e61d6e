package com.galrenex.common.model;

interface IGetServiceCallback {
    void onResult(IBinder binder);
    void onFailed(String reason);
}
