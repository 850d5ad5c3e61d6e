/*
 * Scene-trigger hooks with defaults: the trigger-params change check always reports true,
 * hasStatusChanged compares one key, and the custom check returns null.
 */
package com.galrenex.common.protocol.functions

interface LocalSceneFunction {

    fun isTriggerParamsStatusChanged(triggerParams: Map<String, Any?>, oldStatus: Map<String, Any?>?, newStatus: Map<String, Any?>): Boolean {
        return true
    }

    /**
     * A null oldStatus gives false only when the new value is also null.
     */
    fun hasStatusChanged(key: String, oldStatus: Map<String, Any?>?, newStatus: Map<String, Any?>): Boolean {
        return oldStatus?.get(key) != newStatus[key]
    }

    fun customCheckDeviceTriggerConditions(triggerParams: Map<String, Any?>, oldStatus: Map<String, Any?>?, newStatus: Map<String, Any?>): Boolean? {
        return null
    }

}
