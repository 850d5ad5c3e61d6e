package com.galrenex.nspanelpro.ui.viewmodel

import org.json.JSONObject

private fun WebShortcutViewModel.removeFoundWebShortcutResult(
    res: JSONObject?,
    onSuccess: () -> Unit,
    onFailure: () -> Unit
){
    // A missing response counts as success; only an explicit non-zero error fails
    if (res != null && res.get("error") != 0){
        // If a response lacks the "error" key, get throws before either callback runs.
        onFailure()
    }else{
        onSuccess()
    }
}
