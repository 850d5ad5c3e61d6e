/*
 * Builds the ringtone choices from five fixed built-in file names plus an optional custom one
 * whose file name is kept in SecureConfigManager under "UPLOAD_AUDIO_FILE_NAME". Each choice has
 * an Int id: a built-in is its position 0 to 4, and the custom one is CUSTOM_RINGTONE (999).
 * getRingtoneList and getRingtoneListFlow return these ids, getRingtoneFileNameList returns the
 * names in the same order, and getRingtoneFileNameByIndex maps an id back to a name. The custom
 * entry is present only while a non-empty name is stored.
 */
package com.galrenex.common.repository.ringtone

import android.content.Context
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.SecureConfigManager
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

object RingtoneRepository  {
    const val TAG = "RingtoneRepository"
    const val CUSTOM_RINGTONE = 999
    private val builtInRingtoneFileNameList = listOf("ringtone1.wav","ringtone2.wav","ringtone3.wav","ringtone4.mp3","ringtone5.wav")


    fun getBuiltInRingtoneFileNameList(): List<String>{
        return builtInRingtoneFileNameList
    }

    /**
     * Creates the "ckAudio" folder under the app's files directory if it is missing, then returns
     * it.
     */
    fun getCustomRingtoneDir(context: Context): File {
        val audioRootDir = File(context.filesDir,"ckAudio")
        if (!audioRootDir.exists()) {
            audioRootDir.mkdirs()
        }
        Log.i(TAG, "自定义音频根目录: ${audioRootDir.absolutePath}")
        return audioRootDir
    }

    fun getCustomRingtoneFileName(): String{
        return SecureConfigManager.getString("UPLOAD_AUDIO_FILE_NAME")
    }

    fun getCustomRingtoneFileNameFlow(): Flow<String>{
        return SecureConfigManager.getStringFlow("UPLOAD_AUDIO_FILE_NAME")
    }

    fun setCustomRingtoneFileName(fileName: String){
        SecureConfigManager.putString("UPLOAD_AUDIO_FILE_NAME",fileName)
    }

    fun deleteCustomRingtone(){
        // Removing the stored name drops the custom entry from every list; no file in the ckAudio
        // folder is touched here.
        SecureConfigManager.remove("UPLOAD_AUDIO_FILE_NAME")
    }

    fun getRingtoneFileNameList(): MutableList<String>{
        val ringtoneList : MutableList<String> = builtInRingtoneFileNameList.toMutableList()
        val customRingtone = getCustomRingtoneFileName()
        if(customRingtone.isNotEmpty()){
            ringtoneList.add(customRingtone)
        }
        return  ringtoneList
    }

    fun getRingtoneList(): MutableList<Int>{
        // Ids are list positions, giving [0, 1, 2, 3, 4], or [0, 1, 2, 3, 4, 999] when a custom
        // name is stored.
        val ringtoneList = builtInRingtoneFileNameList.mapIndexed { index, _ -> index }.toMutableList()
        val customRingtone = getCustomRingtoneFileName()
        if(customRingtone.isNotEmpty()){
            ringtoneList.add(CUSTOM_RINGTONE)
        }
        Log.d(TAG,"铃声列表：${ringtoneList}")
        return  ringtoneList
    }

    fun getRingtoneListFlow(): Flow<List<Int>>{
        // Rebuilds the id list for each emitted name, so the 999 entry appears or disappears as
        // the stored name changes.
        return getCustomRingtoneFileNameFlow().map { ringtoneFileName ->
            val ringtoneList = getBuiltInRingtoneFileNameList().mapIndexed { index, _ -> index }.toMutableList()
            if(ringtoneFileName.isNotEmpty()){
                ringtoneList.add(CUSTOM_RINGTONE)
            }
            Log.d(TAG,"铃声列表流更新：${ringtoneList}")
            ringtoneList
        }
    }

    fun getRingtoneFileNameByIndex(index: Int): String{
        // Any id above 4 other than 999 throws, e.g. 5; a negative id passes this check and fails
        // at the list lookup below.
        if(index != CUSTOM_RINGTONE && index > builtInRingtoneFileNameList.size-1){
            val message = "铃声索引${index} 超出铃声索引范围"
            Logger.e(TAG,message)
            throw  IllegalStateException(message)
        }
        val customRingtone = getCustomRingtoneFileName()
        // Asking for 999 while no custom name is stored throws rather than returning an empty
        // name.
        if(index == CUSTOM_RINGTONE && customRingtone.isEmpty()){
            val message = "找不到自定义铃声"
            Logger.e(TAG, message)
            throw  IllegalStateException(message)
        }
        return if(index == CUSTOM_RINGTONE){
            customRingtone
        }else{
            builtInRingtoneFileNameList[index]
        }
    }
}
