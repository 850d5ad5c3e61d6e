/*
 * Turns OTA failure reason texts into numeric error codes, and checks and compares dotted version
 * strings. getWSReason maps a reason text to a key of errorCode before the number lookup.
 * checkZigbeeDeviceFwVersionAndSetDefaultValue relies on isValidVersion and substitutes 0.0.0 for
 * anything it rejects.
 */
package com.galrenex.zigbee.ota

val OTA_CUBE_PATH = "/data/data/com.termux/files/home/data/.bridge-cube/sub_device_ota"

val errorCode = mapOf(
  "OTA_SYSTEM_UNAVAILABILITY" to 401,
	"DEVICE_UNAVAILABILITY" to 9,
	"COMMON_ERROR_CODE" to 14,
	"DEVICE_SLEEP" to 10,
	"DEVICE_CHECKING" to 11,
	"REQUEST_TIMEOUT" to 12,
	"INVALID_OTA_IMAGE" to 4,
	"OTA_TIMEOUT" to 6,
	"EXCEEDING_OTA_LIMIT" to 1,
	"GATEWAY_OTA_VERSION_CHECK_TIMEOUT" to 12
)

/**
 * Unknown reason text yields null; with type "check", "Device Unreachable" gives 12 instead of 14.
 */
fun getWSReason(errorReason: String, type: String = ""): Int? {
  var reason = when (errorReason) {
  	"Invalid Ota Image" -> "INVALID_OTA_IMAGE"
    "Exceeding OTA limit" -> "EXCEEDING_OTA_LIMIT"
    "Transfer Timeout" -> "OTA_TIMEOUT"
    "Device Unreachable" -> "COMMON_ERROR_CODE"
    "Request Timeout" -> "REQUEST_TIMEOUT"
    "Device No Available Updates" -> "DEVICE_UNAVAILABILITY"
    "Device Sleep" -> "DEVICE_SLEEP"
    else -> null
  }
	if (reason == "COMMON_ERROR_CODE" && type == "check")
    reason = "GATEWAY_OTA_VERSION_CHECK_TIMEOUT"
  return reason?.let { errorCode[it] }
}

/**
 * Accepts only a String of exactly three dot-separated all-digit parts, so "1.2.3" passes but
 * "1.2", "1..3" and "1.2.x" fail.
 */
fun isValidVersion(version: Any?): Boolean {
	if (version !is String) return false

  val parts = version.split(".")
  if (parts.size != 3) return false

  for (part in parts) {
  	if (!part.matches(Regex("\\d+"))) return false
  }

  return true
}

/**
 * Drops empty and non-numeric parts and counts missing ones as 0, so "1.2" against "1.2.0" is
 * false and "1.2.3" against "1.10.0" is true; equal versions return false.
 */
fun hasNewVersion(currentVersion: String, latestVersion: String): Boolean {
  val currentVersionParts = currentVersion.split(".")
    .filter(String::isNotEmpty)
    .mapNotNull { it.toIntOrNull() }  // 转 Int，跳过非数字
  val latestVersionParts = latestVersion.split(".")
    .filter(String::isNotEmpty)
    .mapNotNull { it.toIntOrNull() }
  val maxLength = maxOf(currentVersionParts.size, latestVersionParts.size)

  for (i in 0 until maxLength) {
    val current = currentVersionParts.getOrElse(i) { 0 }
    val latest = latestVersionParts.getOrElse(i) { 0 }
    if (latest > current) return true
    if (latest < current) return false
  }

  return false
}

fun checkZigbeeDeviceFwVersionAndSetDefaultValue(firmwareVersion: Any?): String {
	return if (firmwareVersion == "UNKNOWN" || !isValidVersion(firmwareVersion)) {
    "0.0.0"
  } else {
  	firmwareVersion as String
  }
}
