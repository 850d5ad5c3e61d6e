/*
 * A suspending entry point that starts the executor's action listeners through
 * startActionListeners.
 */
package com.galrenex.localscene.models

suspend fun LocalSceneExecutor.startActionListenersAction() {
    startActionListeners()
}
