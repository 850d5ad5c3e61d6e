package com.galrenex.common.model;

parcelable CommissionInfo;
