/*
 * Reports an add result: onSuccess only when error equals 0, otherwise onFailure, including null
 * responses.
 */
package com.galrenex.nspanelpro.ui.viewmodel

import org.json.JSONObject

private fun WebShortcutViewModel.addFoundWebShortcutResult(
    res: JSONObject?,
    onSuccess : () -> Unit,
    onFailure : () -> Unit,
){
    if (res?.get("error") == 0){
        onSuccess()
    }else{
        onFailure()
    }
}
