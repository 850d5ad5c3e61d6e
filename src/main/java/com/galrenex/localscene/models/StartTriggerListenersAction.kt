/*
 * A suspending entry point that starts the executor's trigger listeners through
 * startTriggerListeners.
 */
package com.galrenex.localscene.models

suspend fun LocalSceneExecutor.startTriggerListenersAction() {
    startTriggerListeners()
}
