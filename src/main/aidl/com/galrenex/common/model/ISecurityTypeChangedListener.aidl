package com.galrenex.common.model;

interface ISecurityTypeChangedListener {
    void onChanged(int securityType);
}
