package com.galrenex.common.model;

interface IRelatedDeviceIdsChangedListener {
    void onChanged(in List<String> oldList, in List<String> newList);
}
