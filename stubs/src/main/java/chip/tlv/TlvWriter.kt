// Stand-in for the Matter SDK's TLV writer: Matter TLV encoding (little-endian, smallest width) of the types the app writes.
package chip.tlv

import java.io.ByteArrayOutputStream

class TlvWriter {
  private val out = ByteArrayOutputStream()
  private var depth = 0

  private fun control(tag: Tag, type: Int) {
    when (tag) {
      is AnonymousTag -> out.write(type)
      is ContextSpecificTag -> {
        check(depth > 0) { "a context tag needs an enclosing container" }
        out.write(0x20 or type)
        out.write(tag.tagNumber)
      }
    }
  }

  private fun little(value: Long, bytes: Int) {
    for (i in 0 until bytes) out.write((value shr (8 * i)).toInt() and 0xFF)
  }

  private fun width(value: Long): Int = when {
    value <= 0xFF -> 0
    value <= 0xFFFF -> 1
    value <= 0xFFFFFFFFL -> 2
    else -> 3
  }

  fun put(tag: Tag, value: UInt): TlvWriter {
    val v = value.toLong()
    val w = width(v)
    control(tag, 0x04 + w)
    little(v, 1 shl w)
    return this
  }

  fun put(tag: Tag, value: String): TlvWriter {
    val bytes = value.toByteArray(Charsets.UTF_8)
    val w = width(bytes.size.toLong())
    control(tag, 0x0C + w)
    little(bytes.size.toLong(), 1 shl w)
    out.write(bytes)
    return this
  }

  fun startStructure(tag: Tag): TlvWriter {
    control(tag, 0x15)
    depth++
    return this
  }

  fun endStructure(): TlvWriter {
    check(depth > 0) { "no open structure" }
    depth--
    out.write(0x18)
    return this
  }

  fun getEncoded(): ByteArray {
    check(depth == 0) { "$depth container(s) still open" }
    return out.toByteArray()
  }
}
