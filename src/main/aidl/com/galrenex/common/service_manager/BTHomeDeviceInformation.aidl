package com.galrenex.common.service_manager;

parcelable BTHomeDeviceInformation;
