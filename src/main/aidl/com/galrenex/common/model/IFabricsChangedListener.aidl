package com.galrenex.common.model;

import com.galrenex.common.db.entity.FabricEntity;

interface IFabricsChangedListener {
    void onChanged(in List<FabricEntity> oldList, in List<FabricEntity> newList);
}
