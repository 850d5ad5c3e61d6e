package com.galrenex.common.model;

interface IServiceRegistryListener {
    void onRegistered(IBinder binder);
    void onUnregistered();
}
