package com.galrenex.common.manager.binding_relation.adapter

import com.galrenex.common.manager.binding_relation.BindingRelation
import com.galrenex.common.manager.binding_relation.sourceSlots
import com.galrenex.common.model.SourceHumitureData

// Values missing from other fall back to the ones already held.
private fun SourceHumitureData.merge(other: SourceHumitureData): SourceHumitureData =
    SourceHumitureData(
        other.temperature ?: temperature,
        other.humidity ?: humidity,
        other.trigTime ?: trigTime,
        other.pressure ?: pressure
    )

// Sources after the first get indexed keys; ASYNC and trigTime are reported for the first source only.
fun remoteSourceDataReportKey(key: String, index: Int): String? {
    // Example: ("remoteHumidity", 2) gives "remoteHumidity_2"; index 0 always returns the key
    // unchanged.
    if (index == 0) return key
    return when (key) {
        "remoteTemperature" -> "remoteTemperature_$index"
        "remoteHumidity" -> "remoteHumidity_$index"
        "remoteTemperatureF" -> "remoteTemperatureF_$index"
        "remotePressure" -> "remotePressure_$index"
        "ASYNC", "trigTime" -> null
        else -> key
    }
}

fun combineRemoteSourceReportParams(
    sourceIds: List<String>,
    paramsForSource: (String) -> Map<String, Any?>?
): Map<String, Any?> = buildMap {
    // The index comes from position in sourceIds, so order decides the keys; a later source with
    // an unmapped key overwrites an earlier one's value.
    sourceIds.forEachIndexed { index, sourceId ->
        paramsForSource(sourceId)?.forEach { (key, value) ->
            remoteSourceDataReportKey(key, index)?.let { put(it, value) }
        }
    }
}

/**
 * Example: with slots [a, b, c], source "b" gives "temSouce_1"; "a", an unknown id, or a null
 * relation gives "temSouce".
 */
fun remoteSourceBindStateReportKey(relation: BindingRelation?, sourceId: String?): String {
    val index = sourceId?.let { relation?.sourceSlots()?.indexOf(it) }?.takeIf { it >= 0 }
    return if (index != null && index != 0) "temSouce_$index" else "temSouce"
}
