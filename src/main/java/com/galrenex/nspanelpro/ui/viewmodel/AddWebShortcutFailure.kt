/*
 * Only invokes onFailure; no view model or repository state changes.
 */
package com.galrenex.nspanelpro.ui.viewmodel

private fun WebShortcutViewModel.addWebShortcutFailure(
    onFailure: () -> Unit
){
    onFailure()
}
