/*
 * Resolves icon names from a uiid or scene index, then bytes by name.
 */
package com.galrenex.localweb

interface IconProvider {
    fun getSimpleIconNameForUiid(uiid: Int): String?
    fun getSceneIconNameForIconIndex(iconIndex: Int): String?
    fun getIconBytes(name: String): ByteArray?
}
