package com.galrenex.common.manager.fabric;

import com.galrenex.common.db.entity.FabricEntity;
import com.galrenex.common.model.IFabricsChangedListener;
import com.galrenex.common.model.IPromiseCallback;
import com.galrenex.common.model.ISubscribeCallback;
import com.galrenex.common.model.OriginFabric;

interface IFabricManager {
    void startAutoReport();
    void stopAutoReport();
    FabricEntity getFabricById(String fabricId);
    List<FabricEntity> getFabrics();
    ISubscribeCallback registerShowableFabricsChanged(IFabricsChangedListener listener);
    List<FabricEntity> getShowableFabrics();
    boolean isHiddenFabric(in FabricEntity fabric);
    void insertFabric(in FabricEntity fabricEntity);
    void deleteFabricById(String fabricId);
    void handleFabricAdded(in OriginFabric fabric);
    void handleFabricDeleted(String fabricId);
    void removeFabricViaMqtt(String fabricId, IPromiseCallback promise);
    void batchRemoveFabricsViaMqtt(in List<String> fabricIds, IPromiseCallback promise);
}
