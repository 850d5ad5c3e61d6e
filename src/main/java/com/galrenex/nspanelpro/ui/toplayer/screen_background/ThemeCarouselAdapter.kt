/*
 * Shows the theme preview images in a RecyclerView carousel and marks the one whose key matches
 * the selected theme key. The adapter holds the item list, the per-version style map and the
 * selected key, and the inner ViewHolder reads all three each time it binds. Each row is inflated
 * once in onCreateViewHolder and then refilled by bind whenever RecyclerView reuses it.
 */
package com.galrenex.nspanelpro.ui.toplayer.screen_background

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.galrenex.common.manager.screenbackground.THEME_KEY
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.ui.viewmodel.ChangeScreenBackgroundViewModel
import com.veltaFen.R

/**
 * 主题轮播
 */
class ThemeCarouselAdapter(
    private val items: List<ChangeScreenBackgroundViewModel.PicItem>,
    private val versionStyles: Map<String, List<VersionViewStyle>>,
) : RecyclerView.Adapter<ThemeCarouselAdapter.ViewHolder>() {

    /**
     * Starts on the weather theme. Changing it does not redraw any rows, so only rows bound after
     * the change show the new highlight.
     */
    private var selectedKey: THEME_KEY = THEME_KEY.SCREEN_THEME_WEATHER

    fun setSelectedKey(key: THEME_KEY) {
        selectedKey = key
    }

    /**
     * Declared inner so that bind can read the adapter's selectedKey and versionStyles.
     */
    inner class ViewHolder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView) {
        private val imageView: ImageView = itemView.findViewById(R.id.ivTheme)
        private val selectionView: ImageView = itemView.findViewById(R.id.ivSelect)
        private val borderContainer: android.view.View = itemView.findViewById(R.id.borderContainer)
        private val imageContainer: ConstraintLayout = itemView.findViewById(R.id.imageContainer)

        /**
         * 应用版本特定的样式
         */
        private fun applyVersionStyles() {
            // Only the "imageContainer" entry is used, and any other keys in the map are ignored.
            // With no such entry, the container keeps its layout styling.
            versionStyles["imageContainer"]?.let {
                ViewStyleApplier.applyStyles(imageContainer, it)
            }
        }

        fun bind(item: ChangeScreenBackgroundViewModel.PicItem) {
            // The tick and the border switch on and off together. INVISIBLE keeps their layout
            // space, so selected and unselected rows have the same size.
            selectionView.visibility = if (item.key == selectedKey) android.view.View.VISIBLE else android.view.View.INVISIBLE
            borderContainer.visibility = if (item.key == selectedKey) android.view.View.VISIBLE else android.view.View.INVISIBLE

            Log.d("ThemeCarouselAdapter", "bind: ${item.img}")

            // img is handled either as a BitmapDrawable or as an Int resource id. A value of any
            // other type leaves the image views as they were.
            item.img.let {
                if (it is BitmapDrawable) {
                    val bitmap = it.bitmap
                    imageView.setImageBitmap(bitmap)
                }
                if (it is Int) {
                    // Clears the foreground drawable so that it does not cover the resource drawn
                    // as the background.
                    imageView.setImageDrawable(null)
                    imageView.setBackgroundResource(it)
                }
            }

            // Styles are applied again on every bind, so reused rows get them too.
            applyVersionStyles()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies the layout params.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_screen_background, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size
}
