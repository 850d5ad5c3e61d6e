/*
 * Collects the sound file names for each category in one singleton object. Each category is a
 * MusicConfig that pairs a type string with an ordered list of file names. Some categories reuse
 * the same names; for example, ring and speakerSound share the five alert files and the five alarm
 * files.
 */
package com.galrenex.common.setting_config.music

object MusicConstants {
  
  /**
   * Because this is a data class, equality and hashing use both the type and the contents of the
   * list.
   */
  data class MusicConfig(
    val type: String,
    val fileNameList: List<String>
  )
  
  val DefenseMusicConfig = MusicConfig(
    type = "defense",
    fileNameList = listOf("closeDefense.wav","openDefense.wav")
  )
  
  val deviceMusicConfig = MusicConfig(
    type = "device",
    fileNameList = listOf("strongReminder.mp3")
  )
  
  val LauncherMusicConfig = MusicConfig(
    type = "launcher",
    fileNameList = listOf("launcher.wav")
  )
  
  val RingMusicConfig = MusicConfig(
    type = "ring",
    fileNameList = listOf("alert1.mp3","alert2.mp3","alert3.mp3","alert4.mp3","alert5.mp3","alarm1.mp3","alarm2.mp3","alarm3.mp3","alarm4.mp3","alarm5.mp3","ring1.mp3","ring2.mp3","ring3.mp3","ring4.mp3","ring5.mp3")
  )
  
  val ZigbeeMusicConfig = MusicConfig(
    type = "zigbee",
    fileNameList = listOf("searchSuc.wav")
  )
  
  val clockMusicConfig = MusicConfig(
    type = "clock",
    fileNameList = listOf("ringtone1.wav","ringtone2.wav","ringtone3.wav","ringtone4.mp3","ringtone5.wav")
  )
  
  val speakerSoundMusicConfig = MusicConfig(
    type = "speakerSound",
    fileNameList = listOf("alert1.mp3","alert2.mp3","alert3.mp3","alert4.mp3","alert5.mp3","alarm1.mp3","alarm2.mp3","alarm3.mp3","alarm4.mp3","alarm5.mp3","doorbell1.mp3","doorbell1.mp3","doorbell1.mp3","doorbell1.mp3","doorbell1.mp3")
  )
  
  /**
   * Holds eight names, all ending in .wav, while the clock list mixes .wav and .mp3 endings.
   */
  val speakerBeepMusicConfig = MusicConfig(
    type = "speakerBeep",
    fileNameList = listOf("bootComplete.wav","networkConnected.wav","networkDisconnected.wav","systemShutdown.wav","deviceDiscovered.wav","systemArmed.wav","systemDisarmed.wav","factoryReset.wav")
  )
  
  val callMusicConfig = MusicConfig(
    type = "call",
    fileNameList = listOf("incoming_call.mp3","outgoing_call.mp3")
  )
  
}
