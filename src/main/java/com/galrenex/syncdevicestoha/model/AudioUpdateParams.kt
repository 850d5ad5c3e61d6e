/*
 * Holds optional microphone, speaker and file update parameters, and any of them may be null.
 */
package com.galrenex.syncdevicestoha.model

data class AudioUpdateParams(val microphone: MicrophoneUpdateParams?, val speaker: SpeakerUpdateParams?, val file: FileUpdateParams?) {
    /**
     * The keys are fixed strings, and null parts stay in the map as null values.
     */
    fun toMap(): Map<String, Any?> {
        return mapOf(
            "microphone" to microphone,
            "speaker" to speaker,
            "file" to file
        )
    }
}
