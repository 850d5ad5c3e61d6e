package com.galrenex.common.model;

interface IConnectStatusListener {
    void onConnected();
    void onDisconnected();
}
