/*
 * Binds one RecordItem to a list row by setting the title's text and colour from the item. Each
 * bind reapplies the screen-size text style, so a recycled row is restyled every time; when
 * inchHandler gives no map, no style is applied.
 */
package com.galrenex.nspanelpro.ui.details.camera

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.veltaFen.R

class CallingRecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)

    private val versionStyles = VersionUtils.inchHandler {
        mapOf(
            "tvTitle" to listOf(VersionViewStyle.TextStyle(20f)),
        )
    }.orEmpty()

    fun bind(item: RecordItem) {
        tvTitle.text = item.text
        tvTitle.setTextColor(item.color)
        applyVersionStyle()
    }

    private fun applyVersionStyle(){
        versionStyles["tvTitle"]?.let {
            ViewStyleApplier.applyStyles(tvTitle, it)
        }
    }
}
