// Stand-in for the Matter SDK's TLV tags (anonymous and context-specific).
package chip.tlv

/**
 * Only anonymous and context-specific tags exist here; the Matter SDK also has profile tags.
 */
sealed class Tag

object AnonymousTag : Tag()

class ContextSpecificTag(val tagNumber: Int) : Tag() {
  init {
    require(tagNumber in 0..255) { "context tag $tagNumber out of range" }
  }
}
