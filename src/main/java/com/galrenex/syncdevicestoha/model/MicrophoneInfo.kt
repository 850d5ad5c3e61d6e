package com.galrenex.syncdevicestoha.model

/* {
      "microphone": {
        "rec_status": "off",
        "last_rec_name": "B1A8EF8C.wav",
        "last_rec_size": 128.03428,
        "last_rec_duration": 1001,
        "last_rec_format": "pcm"
      }
    }*/

data class MicrophoneInfo(
    val rec_status: String,
    val last_rec_name: String,
    val last_rec_size: Float,
    val last_rec_duration: Int,
    val last_rec_format: String
) {


}
