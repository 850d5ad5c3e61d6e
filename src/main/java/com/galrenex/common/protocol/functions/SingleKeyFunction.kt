/*
 * Builds parameters for pressing a numbered key and lists the key options.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.model.SingleKeyType

interface SingleKeyFunction {

    fun getPressKeyParams(thingId: String, key: Int): Map<String, Any?>

    val keyValueOptions: List<SingleKeyType>
}
