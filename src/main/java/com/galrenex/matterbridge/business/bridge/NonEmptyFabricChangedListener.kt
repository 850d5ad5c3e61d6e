/*
 * Waits for the fabric list to become non-empty, then destroys the manager's stored subscription
 * callback and launches the default relay-to-Matter sync in the manager's scope; empty updates are
 * ignored.
 */
package com.galrenex.matterbridge.business.bridge

import android.os.RemoteException
import com.galrenex.common.db.entity.FabricEntity
import com.galrenex.common.model.IFabricsChangedListener
import kotlinx.coroutines.launch

internal class NonEmptyFabricChangedListener : IFabricsChangedListener.Stub() {
    @Throws(RemoteException::class)
    override fun onChanged(oldList: List<FabricEntity>, newList: List<FabricEntity>) {
        // Fabric 列表非空时触发同步 Relay 设备到 Matter.
        if (newList.isNotEmpty()) {
            // 及时取消监听
            MatterBridgeDeviceManager._nonEmptyFabricSubscribeCallback?.destroy()
            MatterBridgeDeviceManager._nonEmptyFabricSubscribeCallback = null
            // launch returns at once, so this callback never waits for the sync.
            MatterBridgeDeviceManager._scope.launch { MatterBridgeDeviceManager.defaultSyncRelayToMatter() }
        }
    }
}
