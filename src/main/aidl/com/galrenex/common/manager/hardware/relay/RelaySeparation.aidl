package com.galrenex.common.manager.hardware.relay;

parcelable RelaySeparation;
