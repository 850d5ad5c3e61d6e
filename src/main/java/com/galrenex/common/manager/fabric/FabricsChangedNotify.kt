package com.galrenex.common.manager.fabric

import com.galrenex.common.db.entity.FabricEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.model.IFabricsChangedListener

private const val TAG = "FabricManagerService"

internal fun FabricEntity.shortString(): String = "$compressedFabricId($vendorId, $label)"

internal fun IFabricsChangedListener.shortString(): String =
    "${javaClass.simpleName}@${Integer.toHexString(System.identityHashCode(asBinder()))}"

/**
 * Inline, so a return inside block also leaves the caller and skips the end line, as a thrown
 * exception does.
 */
internal inline fun logStart(shortString: String, block: () -> Unit) {
    Logger.i(TAG, "start: $shortString")
    block()
    Logger.i(TAG, "end: $shortString")
}

/**
 * Hands the current showable list to one registered listener.
 */
internal fun notifyInservice(listener: IFabricsChangedListener, showableFabrics: List<FabricEntity>) {
    // The first list is always empty here; only the second one carries fabrics.
    listener.onChanged(emptyList(), showableFabrics)
}
