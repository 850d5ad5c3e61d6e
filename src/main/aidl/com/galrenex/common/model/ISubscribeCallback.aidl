package com.galrenex.common.model;

interface ISubscribeCallback {
    void destroy();
}
