package com.galrenex.common.model;

interface IOnceServiceRegistryListener {
    void onRegistered(IBinder binder);
}
