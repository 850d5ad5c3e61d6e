/*
 * Serves icons to the local web layer by drawable name: a device uiid or scene index maps to a
 * drawable's entry name, and a name maps back to PNG bytes.
 */
package com.galrenex.nspanelpro.ui.manager.ui_delegate

import android.content.Context
import com.galrenex.localweb.IconProvider
import com.galrenex.nspanelpro.utils.ImageResProvider

class LocalWebIconProvider(context: Context) : IconProvider {
    private var mContext: Context

    init {
        mContext = context.applicationContext
    }

    override fun getIconBytes(name: String): ByteArray? {
        // getIdentifier yields 0 for an unknown name, and that case returns null instead of
        // throwing.
        val id = mContext.resources.getIdentifier(name,"drawable",mContext.packageName)
        return if (id != 0) getDrawableAsPngBytes(mContext, id)
        else null
    }

    override fun getSimpleIconNameForUiid(uiid: Int): String {
        val id = ImageResProvider.getSimpleDeviceIconResId(uiid, "", isOnline = false)
        return mContext.resources.getResourceEntryName(id)
    }

    override fun getSceneIconNameForIconIndex(iconIndex: Int): String {
        return mContext.resources.getResourceEntryName(ImageResProvider.getSceneIcon(iconIndex))
    }
}
