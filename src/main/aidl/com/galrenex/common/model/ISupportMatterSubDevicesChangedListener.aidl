package com.galrenex.common.model;

interface ISupportMatterSubDevicesChangedListener {
    void onChanged(in List<String> oldList, in List<String> newList);
}
