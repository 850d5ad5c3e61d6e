/*
 * Carries one optional microphone action string, which may be null.
 */
package com.galrenex.syncdevicestoha.model

data class MicrophoneUpdateParams(val action: String?) {
}
