/*
 * Invoking it runs MatterSubscriptionManager.cleanup as a suspend call.
 */
package com.galrenex.matterhub

class ReleaseCleanup{

    suspend operator fun invoke() {
        MatterSubscriptionManager.cleanup()
    }
}
