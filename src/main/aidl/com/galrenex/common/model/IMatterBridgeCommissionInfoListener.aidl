package com.galrenex.common.model;

import com.galrenex.common.model.CommissionInfo;

interface IMatterBridgeCommissionInfoListener {
    void onCommissionInfoChanged(in CommissionInfo commissionInfo);
}
