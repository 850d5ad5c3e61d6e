/*
 * Holds the parsed turbo-mode request; SetTurboModeHandler rejects a null turboMode.
 */
package com.galrenex.localweb.web.modules.sys.handler

data class SetTurboModeRequest(
    val turboMode: Boolean?,
)
