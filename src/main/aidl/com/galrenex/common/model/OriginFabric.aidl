package com.galrenex.common.model;

parcelable OriginFabric;
