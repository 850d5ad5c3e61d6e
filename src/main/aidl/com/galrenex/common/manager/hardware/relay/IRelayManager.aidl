package com.galrenex.common.manager.hardware.relay;

import com.galrenex.common.manager.hardware.relay.RelaySeparation;

interface IRelayManager {
    List<RelaySeparation> getCurrentRelaySeparation();
}
