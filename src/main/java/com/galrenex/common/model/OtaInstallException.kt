/*
 * Wraps OTA install failures with a category code, and the of factory builds one whose message
 * comes from the cause when it has one.
 */
package com.galrenex.common.model

class OtaInstallException(
    val code : OtaInstallExceptionCode,
    message: String,
    cause: Throwable? = null
) : Exception(message, cause) {
    companion object {
        fun of(
            code : OtaInstallExceptionCode = OtaInstallExceptionCode.Failed,
            cause: Throwable? = null,
            defaultMessage : String = "Unknown"
        ) : OtaInstallException {
            // For example, a cause with a null message falls back to defaultMessage, as does
            // having no cause at all.
            val message = if(null == cause) {
                defaultMessage
            } else {
                cause.message ?: defaultMessage
            }
            return OtaInstallException(
                code = code,
                message = message,
                cause = cause
            )
        }
    }
}
