/*
 * Holds a mutable volume level; boot sound defaults to enabled.
 */
package com.galrenex.common.setting_config.data

data class LocalVolumeInfo(var volume: Int, var bootSoundEnabled: Boolean = true)
