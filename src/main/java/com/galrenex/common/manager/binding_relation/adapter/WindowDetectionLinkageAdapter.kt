/*
 * Handles window-detection binding relations, which always use remote capability linkage. Binding
 * stores the relation in BindingRelationManager and sends its JSON to the Zigbee service.
 * Unbinding only removes the stored relation, and device deletion does nothing.
 */
package com.galrenex.common.manager.binding_relation.adapter

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.binding_relation.BindingRelation
import com.galrenex.common.manager.binding_relation.BindingRelationAdapter
import com.galrenex.common.manager.binding_relation.BindingRelationManager
import com.galrenex.common.manager.binding_relation.BindingRelationUse
import com.galrenex.common.manager.binding_relation.DeviceDeletionKind
import com.galrenex.common.service_manager.ServiceManager
import com.google.gson.Gson

object WindowDetectionLinkageAdapter : BindingRelationAdapter {
    override val use: BindingRelationUse
        get() = BindingRelationUse.WindowDetection
    override val usesRemoteCapabilityLinkage: Boolean get() = true

    private const val TAG = "WindowDetectionLinkageManager"
    private val gson = Gson()

    override suspend fun onSourceRemoved(
        context: Context,
        oldRelation: BindingRelation,
        newRelation: BindingRelation,
        removedSourceId: String
    ) {
        // Delegates to the interface default, so source removal has no behavior of its own here.
        super.onSourceRemoved(context, oldRelation, newRelation, removedSourceId)
    }

    override suspend fun onBound(
        context: Context,
        relation: BindingRelation
    ): Boolean {
        Logger.i(TAG, "绑定开窗联动检测: $relation")
        BindingRelationManager.addBindingRelation(relation)
        // The relation is sent without a bind state or source id, and binding returns true whether
        // or not zigbeeService is null.
        ServiceManager.zigbeeService?.sendRemoteCapabilityLinkage(gson.toJson(relation))
        return true
    }

    override suspend fun onUnbound(relation: BindingRelation): Boolean {
        Logger.i(TAG, "解绑开窗联动检测: $relation")
        // Nothing is sent to the gateway on unbind.
        BindingRelationManager.removeBindingRelation(relation)
        return true
    }

    override suspend fun onDeviceDeleted(
        context: Context,
        relation: BindingRelation,
        deletedDeviceId: String,
        kind: DeviceDeletionKind
    ) {
    }
}
