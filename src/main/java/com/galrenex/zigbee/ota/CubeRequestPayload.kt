/*
 * Bundles one request's fields; the Download functions read only its url.
 */
package com.galrenex.zigbee.ota

data class CubeRequestPayload(
  val url: String,
  val type: String,
  val method: String,
  val module: String,
  val progress: Boolean?,
  val meta: Map<String, Any>?
)
