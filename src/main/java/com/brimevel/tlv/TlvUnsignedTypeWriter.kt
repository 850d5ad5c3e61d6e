/*
 * Writes an Int as an unsigned TLV value, so -1 becomes 4294967295.
 */
package com.brimevel.tlv

import chip.tlv.Tag
import chip.tlv.TlvWriter

fun TlvWriter.putUInt(tag: Tag, value: Int): TlvWriter {
    return put(tag, value.toUInt())
}
