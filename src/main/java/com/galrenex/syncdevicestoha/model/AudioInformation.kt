/*
 * Groups microphone state, speaker state and a list of file names.
 */
package com.galrenex.syncdevicestoha.model

class AudioInformation(val microphone: MicrophoneInfo, val speaker: SpeakerInfo, val file_list: List<String>) {
}
