/*
 * Only invokes onSuccess; no view model or repository state changes.
 */
package com.galrenex.nspanelpro.ui.viewmodel

private fun WebShortcutViewModel.addWebShortcutSuccess(
    onSuccess: () -> Unit
){
    onSuccess()
}
