/*
 * Forwards a payload's url to the retrying HTTP helpers: firmware bytes arrive through callbacks,
 * the config JSON as a returned string.
 */
package com.galrenex.zigbee.ota

object Download {
  suspend fun downloadFirmware(
    payload: CubeRequestPayload,
    onProgress: (Int?, Long, Long) -> Unit,
    onSuccess: (ByteArray) -> Unit,
    onError: (Exception) -> Unit
  ) {
    downloadStreamFromGithub(payload.url, onProgress, onSuccess, onError)
  }

  suspend fun downloadConfigJSON(
    payload: CubeRequestPayload
  ): String {
    return downloadJSONFromGithub(payload.url)
  }
}
