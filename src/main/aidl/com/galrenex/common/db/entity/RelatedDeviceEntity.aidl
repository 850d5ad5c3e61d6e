package com.galrenex.common.db.entity;

parcelable RelatedDeviceEntity;
