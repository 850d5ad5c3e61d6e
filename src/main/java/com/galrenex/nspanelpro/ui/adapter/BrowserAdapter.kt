/*
 * Shows a list of Website entries in one of two looks: a classic card with a cycling coloured
 * background, or a simple card with a loaded icon, chosen by the current ThemeType. The theme is
 * shared state. getItemViewType reports its value and onCreateViewHolder inflates the matching
 * layout and holder, and both updateTheme and updateData trigger a full rebind. Each holder
 * applies its size, margin and text styles once when it is created, looking them up through
 * VersionUtils.getAdapterKey, and bind then fills in the item text. Clicks go to onItemClick with
 * the Website at the holder's current position.
 */
package com.galrenex.nspanelpro.ui.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galrenex.common.repository.browser.Website
import com.galrenex.common.utils.UIAdapterMap
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle.IconStyle
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle.LayoutSizeStyle
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle.MarginStyle
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle.TextStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.veltaFen.R

/**
 * websites is replaced wholesale by updateData and read by index both in binding and in click
 * handlers, so it must be the list the adapter last notified about.
 */
class BrowserAdapter(
    private var themeType: ThemeType,
    private var websites: List<Website> = emptyList(),
    private val onItemClick: (Website) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val TAG = "BrowserAdapter"

    /**
     * The value is returned as the RecyclerView view type, so the two constants must stay
     * distinct. RecyclerView pools holders per view type, which keeps a classic holder from being
     * reused for the simple layout after a theme change.
     */
    enum class ThemeType(val value: Int) {
        CLASSIC(1),
        SIMPLE(2)
    }

    // Background resources for cycling through
    private val backgroundResources = listOf(
        R.drawable.website_bg_blue,
        R.drawable.website_bg_green,
        R.drawable.website_bg_yellow,
        R.drawable.website_bg_pp
    )

    
    /**
     * Passing the current theme again does nothing. A different theme rebinds everything, and
     * because getItemViewType then reports a new type, fresh holders of the other class are
     * created.
     */
    fun updateTheme(theme: ThemeType) {
        if (themeType != theme) {
            themeType = theme
            notifyDataSetChanged()
        }
    }
    
    fun updateData(newWebsites: List<Website>) {
        val oldSize = websites.size
        websites = newWebsites
        // A full refresh, since the length of the list may change as well as its contents.
        notifyDataSetChanged()
    }
    
    /**
     * Every row has the same type, the current theme's value. onCreateViewHolder reads themeType
     * directly instead of viewType, and the two agree only because of this.
     */
    override fun getItemViewType(position: Int): Int {
        return themeType.value
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (themeType) {
            ThemeType.SIMPLE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_browser_simple, parent, false)
                SimpleWebsiteViewHolder(view)
            }
            ThemeType.CLASSIC -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_browser, parent, false)
                WebsiteViewHolder(view)
            }
        }
    }

    /**
     * The holder's class decides how it is bound, and only the classic card needs the position, to
     * pick its background.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is WebsiteViewHolder -> {
                holder.bind(websites[position], position)
            }
            is SimpleWebsiteViewHolder -> {
                holder.bind(websites[position])
            }
        }
    }

    override fun getItemCount(): Int = websites.size

    inner class WebsiteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val cardContainer: ConstraintLayout = itemView.findViewById(R.id.cardContainer)
        private val titleText: TextView = itemView.findViewById(R.id.titleText)
        private val urlText: TextView = itemView.findViewById(R.id.urlText)
        
        /**
         * Three maps of style values keyed by name, and VersionUtils.getAdapterKey decides which
         * map supplies each key. A null lookup leaves that view's inflated layout value in place.
         */
        private val StyleAdapter = UIAdapterMap(
            mapOf(
                "browserCardContainerSize" to LayoutSizeStyle(214f, 187f),
                "browserCardContainerMargin" to MarginStyle(8, 23, 8),
                "titleTextSize" to 24f,
                "urlTextSize" to 16f
            ),
            mapOf(
                "browserCardContainerSize" to LayoutSizeStyle(191f, 178f)
            ),
            mapOf(
                "browserCardContainerSize" to LayoutSizeStyle(210f, 178f),
                "browserCardContainerMargin" to MarginStyle(13, 20, 13)
            )
        )
        
        init {
            itemView.setOnClickListener {
                // The position is read when the click happens, not when the holder is bound, so it
                // matches the list after updates. It is used as an index only when it is valid.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) onItemClick(websites[position])
            }
            // Styles are applied once per holder at creation rather than on each bind, since they
            // depend only on the lookup and not on the item.
            applyVersionStyles()
        }
        
        private fun applyVersionStyles() {
            // Each lookup is cast to the type its key holds in the maps above, so giving a key a
            // value of another type there would throw a cast exception here.
            val titleTextSize = VersionUtils.getAdapterKey<Any>(StyleAdapter, "titleTextSize") as Float?
            val urlTextSize = VersionUtils.getAdapterKey<Any>(StyleAdapter, "urlTextSize") as Float?
            val cardSize = VersionUtils.getAdapterKey<Any>(StyleAdapter, "browserCardContainerSize") as LayoutSizeStyle?
            val cardMargin = VersionUtils.getAdapterKey<Any>(StyleAdapter, "browserCardContainerMargin") as MarginStyle?
            
            // Apply dynamic size styling
            cardSize?.let { 
                ViewStyleApplier.applyLayoutSizeStyle(cardContainer, it)
            }
            
            // Apply dynamic margin styling
            cardMargin?.let { 
                ViewStyleApplier.applyMarginStyle(cardContainer, it)
            }
            
            // Apply text styling
            titleTextSize?.let { ViewStyleApplier.applyTextStyle(titleText, TextStyle(it)) }
            urlTextSize?.let { ViewStyleApplier.applyTextStyle(urlText, TextStyle(it)) }
        }

        fun bind(website: Website, position: Int) {
            titleText.text = website.name
            urlText.text = website.url
            
            // Cycle through background resources based on position
            val backgroundIndex = (backgroundResources.size - (position % backgroundResources.size)) % backgroundResources.size
            cardContainer.setBackgroundResource(backgroundResources[backgroundIndex])
        }
    }

    inner class SimpleWebsiteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val browserCardContainer: ConstraintLayout = itemView.findViewById(R.id.cardContainer)
        private val titleText: TextView = itemView.findViewById(R.id.titleText)
        private val urlText: TextView = itemView.findViewById(R.id.urlText)
        private val urlIcon = itemView.findViewById<ImageView>(R.id.urlIcon)
        
        /**
         * The lookup works as in the classic holder, but urlIcon is stored as an Int list rather
         * than a style object.
         */
        private val StyleAdapter = UIAdapterMap(
            mapOf(
                "browserCardContainerSize" to LayoutSizeStyle(158f, 158f),
                "titleTextSize" to 16f,
                "urlTextSize" to 14f,
                "urlIcon" to listOf(40, 40),
            ),
            mapOf(
                "browserCardContainerSize" to LayoutSizeStyle(218f, 163f)
            ),
            mapOf(
                "browserCardContainerSize" to LayoutSizeStyle(246f, 163f)
            )
        )
        
        init {
            itemView.setOnClickListener {
                // As in the classic holder, the position is read at click time, and the click is
                // ignored while the holder has no position.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) onItemClick(websites[position])
            }
            applyVersionStyles()
        }
        
        private fun applyVersionStyles() {
            val titleTextSize = VersionUtils.getAdapterKey<Any>(StyleAdapter, "titleTextSize") as Float?
            val urlTextSize = VersionUtils.getAdapterKey<Any>(StyleAdapter, "urlTextSize") as Float?
            val cardSize = VersionUtils.getAdapterKey<Any>(StyleAdapter, "browserCardContainerSize") as LayoutSizeStyle?
            val urlIconSize = VersionUtils.getAdapterKey<Any>(StyleAdapter, "urlIcon") as List<Int>?
            
            // Apply dynamic size styling
            cardSize?.let { 
                ViewStyleApplier.applyLayoutSizeStyle(browserCardContainer, it)
            }
            
            // Apply text styling
            titleTextSize?.let { ViewStyleApplier.applyTextStyle(titleText, TextStyle(it)) }
            // The list needs at least two entries, read as the two dimensions passed to IconStyle
            // after conversion to Float.
            urlIconSize?.let {
                ViewStyleApplier.applyIconStyle(urlIcon, IconStyle(it[0].toFloat(), it[1].toFloat()))
            }

            urlTextSize?.let { ViewStyleApplier.applyTextStyle(urlText, TextStyle(it)) }
        }

        fun bind(website: Website) {
            titleText.text = website.name
            urlText.text = website.url

            Log.d(TAG, "bing > website: $website")
            // Glide.with(urlIcon.context) ties the request to that context's lifecycle, and the
            // image arrives asynchronously after bind returns.
            website.iconUrl?.let { iconUrl ->
                // Try to load the icon using Glide
                Glide.with(urlIcon.context)
                    .load(iconUrl)
                    .into(urlIcon)
            } ?: run {
                // If iconUrl is null, show default icon
                urlIcon.setImageResource(R.drawable.website_default_icon)
            }
        }
    }
}
