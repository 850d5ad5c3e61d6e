package com.galrenex.common.protocol.uiids

private fun checkLocalKeyPass(value: Any, newStatus: Map<String, Any?>): Boolean {
    // The map is copied so removing keys never alters the caller's status.
    val localKeyPass = (newStatus["localKeyPass"] as? Map<*, *>)?.toMutableMap()
    if (localKeyPass != null) {
        // "outlet" and "LOCAL_SEQ" are dropped before comparing, so only the remaining fields must
        // match.
        localKeyPass.remove("outlet")
        localKeyPass.remove("LOCAL_SEQ")
        return checkTriggerSame(value, localKeyPass)
    }
    return false
}

/**
 * Numbers compare by Double value, so 1 and 1.0 match. Maps and lists must match in size and in
 * every element, recursively.
 */
private fun checkTriggerSame(value: Any?, source: Any?): Boolean {
    if (value is Number && source is Number) {
        return value.toDouble() == source.toDouble()
    } else if (value is Map<*, *> && source is Map<*, *>) {
        if (value.size != source.size) return false
        for (key in value.keys) {
            if (!checkTriggerSame(value[key], source[key])) return false
        }
        return true
    } else if (value is List<*> && source is List<*>) {
        if (value.size != source.size) return false
        for (i in value.indices) {
            if (!checkTriggerSame(value[i], source[i])) {
                return false
            }
        }
        return true
    } else {
        return value == source
    }
}

/**
 * An unknown id falls back to "¥", the same label as id "1".
 */
private fun getCurrencyLabel(currencyID: String) =
    defaultUnitList.find { it.id == currencyID }?.label ?: "¥"

private val defaultUnitList = listOf(
    CurrencyUnit("1", "¥"),
    CurrencyUnit("2", "$"),
    CurrencyUnit("3", "€"),
    CurrencyUnit("4", "£"),
    CurrencyUnit("5", "Fr"),
    CurrencyUnit("6", "₨"),
    CurrencyUnit("7", "kr"),
    CurrencyUnit("8", "R$"),
    CurrencyUnit("9", "S$"),
    CurrencyUnit("10", "₽"),
    CurrencyUnit("11", "₩"),
)
