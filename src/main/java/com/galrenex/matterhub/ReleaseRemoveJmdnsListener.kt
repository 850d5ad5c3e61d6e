package com.galrenex.matterhub

import com.galrenex.common.lan.MdnsManager

/**
 * Invokable wrapper that hands the given map to MdnsManager.removeJmdnsListener when called.
 */
class ReleaseRemoveJmdnsListener(private val map: MutableMap<String, Int>) {

    suspend operator fun invoke() {
        MdnsManager.removeJmdnsListener(map)
    }
}
