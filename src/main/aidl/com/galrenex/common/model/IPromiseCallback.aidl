package com.galrenex.common.model;

interface IPromiseCallback {
    void onResolve();
    void onReject();
}
