package com.galrenex.matterhub

import com.galrenex.common.lan.DradeLiaManager

/**
 * Invokable wrapper that hands the given map to DradeLiaManager.removeJmdnsListener when called.
 */
class ReleaseRemoveJmdnsListener(private val map: MutableMap<String, Int>) {

    suspend operator fun invoke() {
        DradeLiaManager.removeJmdnsListener(map)
    }
}
