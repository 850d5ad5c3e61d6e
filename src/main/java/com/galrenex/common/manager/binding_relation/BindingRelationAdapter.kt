/*
 * Callbacks that a handler for one binding use implements: bound, unbound, a device deleted, or a
 * source removed from a relation.
 */
package com.galrenex.common.manager.binding_relation

import android.content.Context

interface BindingRelationAdapter {

    val use: BindingRelationUse

    val usesRemoteCapabilityLinkage: Boolean

    suspend fun onBound(context: Context, relation: BindingRelation): Boolean

    suspend fun onUnbound(relation: BindingRelation): Boolean

    suspend fun onDeviceDeleted(
        context: Context,
        relation: BindingRelation,
        deletedDeviceId: String,
        kind: DeviceDeletionKind
    )

    /**
     * The default body does nothing, so implementations may leave this callback out; the other
     * callbacks must be implemented.
     */
    suspend fun onSourceRemoved(
        context: Context,
        oldRelation: BindingRelation,
        newRelation: BindingRelation,
        deletedDeviceId: String
    ) = Unit
}
