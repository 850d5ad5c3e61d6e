/*
 * Commits a removal only when the response's error field equals 0; a null response or any other
 * value leaves both repositories unchanged and calls onFailure.
 */
package com.galrenex.nspanelpro.ui.viewmodel

import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.repository.web_shortcut.WebShortcutInfo
import com.galrenex.common.repository.web_shortcut.WebShortcutRepository
import org.json.JSONObject

private fun WebShortcutViewModel.removeWebShortcutResult(
    res: JSONObject?,
    newList: MutableList<WebShortcutInfo>,
    newShowablePannel: MutableList<String>,
    onSuccess: () -> Unit,
    onFailure: () -> Unit
){
    if (res?.get("error") == 0){
        // Both lists are stored before onSuccess runs, so the callback follows the repository
        // updates.
        WebShortcutRepository.setWebShortcutList(newList)
        PannelsRepository.setShowablePannels(newShowablePannel)
        onSuccess()
    }else{
        onFailure()
    }
}
