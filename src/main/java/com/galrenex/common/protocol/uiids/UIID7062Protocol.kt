/*
 * Extends the parent's humiture update params with a remotePressure entry whenever the source data
 * carries a pressure.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.model.SourceHumitureData

class UIID7062Protocol : UIID7052Protocol() {
    companion object {
        const val TAG: String = "UIID7062Protocol"
    }

    override fun getSourceHumitureUpdatedParams(
        sourceHumitureData: SourceHumitureData
    ): MutableMap<String, Any>? {
        // The parent's map is copied into a mutable one; if the parent returns null, the pressure
        // is dropped and null is returned.
        val params = super.getSourceHumitureUpdatedParams(sourceHumitureData)
            ?.toMutableMap()

        sourceHumitureData.pressure?.let {
            params?.set("remotePressure", it.toInt())
        }

        return params
    }
}
