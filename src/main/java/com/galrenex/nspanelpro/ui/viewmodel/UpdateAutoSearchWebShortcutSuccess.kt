/*
 * Just calls onSuccess; nothing in the view model is changed.
 */
package com.galrenex.nspanelpro.ui.viewmodel

private fun WebShortcutViewModel.updateAutoSearchWebShortcutSuccess(
    onSuccess: () -> Unit
){
    onSuccess()
}
