/*
 * Lists the outcomes of audio operations, each paired with a readable reason text; Success alone
 * has an empty reason, and every failure has a non-empty one.
 */
package com.galrenex.syncdevicestoha.model

enum class AudioEvent(val reason: String) {
    Success(""),
    RecordingLimitReached("Recording limit reached"),
    RecordingFailed("Recording Failed"),
    DeletionFailed("Deletion failed"),
    InvalidURL("Invalid URL"),
    PlaybackFailed("Playback Failed"),
    AudioFailedToLoad("Audio failed to load"),
    MicrophoneIsMuted("Failed. Microphone is muted."),
    OperationFailed("Operation failed")
}
