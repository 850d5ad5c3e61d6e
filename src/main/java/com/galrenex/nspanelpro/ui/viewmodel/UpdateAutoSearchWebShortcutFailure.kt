/*
 * Just calls onFailure; nothing in the view model is changed.
 */
package com.galrenex.nspanelpro.ui.viewmodel

private fun WebShortcutViewModel.UpdateAutoSearchWebShortcutFailure(
    onFailure: () -> Unit
){
    onFailure()
}
