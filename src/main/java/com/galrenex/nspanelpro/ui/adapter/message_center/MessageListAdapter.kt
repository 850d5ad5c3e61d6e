/*
 * Flattens grouped message data into one RecyclerView list of section headers, message rows and a
 * single trailing footer, and renders each entry with its own view holder. submitData builds the
 * flat list and passes it to ListAdapter, whose DiffCallback compares old and new entries.
 * getItemViewType maps each entry to a view type, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills it in. Message rows show an icon, a title colored by level, a
 * timestamped description and an optional right icon, and take extra styling from the
 * versionStyles entry under "messageContainer".
 */
package com.galrenex.nspanelpro.ui.adapter.message_center

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.repository.message_center.MessageData
import com.galrenex.common.repository.message_center.MessageInfo
import com.galrenex.common.repository.message_center.MessageLevel
import com.galrenex.nspanelpro.ui.common.NotifyManagerUtils
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.veltaFen.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MessageListAdapter(
    private val context: Context,
    private val onItemClick: (MessageInfo) -> Unit,
    private val onRightIconClick: (MessageInfo) -> Unit,
    private val versionStyles: Map<String, List<VersionViewStyle>>
) :
    ListAdapter<MessageListAdapter.SectionListItem, RecyclerView.ViewHolder>(MessageListAdapter.DiffCallback()) {
    private val TAG = "MessageListAdapter"

    /**
     * getItemViewType and onCreateViewHolder must agree on these values; any other value makes
     * onCreateViewHolder throw.
     */
    companion object {
        private const val HEADER_VIEW_TYPE = 0
        private const val ITEM_VIEW_TYPE = 1
        private const val TYPE_FOOTER = 2
    }

    /**
     * Footer overrides equals and hashCode so that any two Footer values compare equal, which
     * areContentsTheSame relies on through ==.
     */
    sealed class SectionListItem {
        data class Header(val title: String) : SectionListItem()
        data class Item(val messageInfo: MessageInfo) : SectionListItem()
        object Footer : SectionListItem() {
            override fun equals(other: Any?): Boolean = other is Footer
            override fun hashCode(): Int = javaClass.hashCode()
        }
    }

    /**
     * The when covers every subclass of the sealed class, so it needs no else branch.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is SectionListItem.Header -> HEADER_VIEW_TYPE
            is SectionListItem.Item -> ITEM_VIEW_TYPE
            is SectionListItem.Footer -> TYPE_FOOTER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HEADER_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message_section_header, parent, false)
                HeaderViewHolder(view)
            }

            ITEM_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message, parent, false)
                ItemViewHolder(view, onItemClick, onRightIconClick, versionStyles)
            }

            TYPE_FOOTER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_message_footer, parent, false)
                FooterViewHolder(view)
            }

            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * The casts hold only while getItemViewType maps each entry to the holder type created for it.
     * A mismatch here would throw ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> holder.bind((getItem(position) as SectionListItem.Header))
            is ItemViewHolder -> {
                val item = getItem(position) as SectionListItem.Item
                holder.bind(item.messageInfo)
                // This listener replaces the one set inside ItemViewHolder.bind, and both call
                // onItemClick with the same message.
                holder.itemView.setOnClickListener { onItemClick(item.messageInfo) }
            }

            is FooterViewHolder -> {}
        }
    }

    /**
     * For example, titles "A" with two messages and "B" with none give [Header A, Item, Item,
     * Header B, Footer]. An empty input gives a list holding only the footer.
     */
    fun submitData(messageDataList: List<MessageData>) {
        val items = mutableListOf<SectionListItem>()
        messageDataList.forEach { messageData ->
            items.add(SectionListItem.Header(messageData.title))
            messageData.data.forEach { messageInfo ->
                items.add(SectionListItem.Item(messageInfo))
            }
        }
        items.add(SectionListItem.Footer)
        submitList(items)
    }

    /**
     * Headers match by title and messages match by trigTime, so two messages with equal trigTime
     * count as the same item. Any pairing of different entry types is never the same item.
     */
    class DiffCallback : DiffUtil.ItemCallback<SectionListItem>() {
        override fun areItemsTheSame(
            oldItem: SectionListItem,
            newItem: SectionListItem
        ): Boolean {
            return when {
                oldItem is SectionListItem.Header && newItem is SectionListItem.Header ->
                    oldItem.title == newItem.title

                oldItem is SectionListItem.Item && newItem is SectionListItem.Item ->
                    oldItem.messageInfo.trigTime == newItem.messageInfo.trigTime

                else -> false
            }
        }

        override fun areContentsTheSame(
            oldItem: SectionListItem,
            newItem: SectionListItem
        ): Boolean = oldItem == newItem
    }

    /**
     * The footer text is set once at creation because there is no per-position data to bind.
     */
    inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvFooter = view.findViewById<TextView>(R.id.tvFooter)

        init {
            tvFooter.text = context.getString(R.string.I_HAVE_BOTTOM_LINE)
        }
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView = view.findViewById<TextView>(R.id.tvSectionTitle)
        fun bind(header: SectionListItem.Header) {
            Log.d(TAG, "SectionHeaderViewHolder bind: ${header.title}")
            titleView.text = header.title
        }
    }

    /**
     * This is an inner class so that it can read the adapter's context and TAG. The callbacks and
     * styles are passed in through the constructor.
     */
    inner class ItemViewHolder(
        itemView: View,
        private val onItemClick: (MessageInfo) -> Unit,
        private val onRightIconClick: (MessageInfo) -> Unit,
        private val versionStyles: Map<String, List<VersionViewStyle>>
    ) : RecyclerView.ViewHolder(itemView) {

        private val leftIcon: ImageView = itemView.findViewById(R.id.leftIcon)
        private val messageTitle: TextView = itemView.findViewById(R.id.messageTitle)
        private val messageContent: TextView = itemView.findViewById(R.id.messageContent)
        private val rightIcon: ImageView = itemView.findViewById(R.id.rightIcon)
        private val messageContainer: ConstraintLayout =
            itemView.findViewById(R.id.messageContainer)

        /**
         * Only the "messageContainer" key is read, and when it is absent the container is left as
         * it was.
         */
        private fun applyVersionStyles() {
            // Apply message container style
            versionStyles["messageContainer"]?.let {
                ViewStyleApplier.applyStyles(
                    messageContainer,
                    it
                )
            }
        }

        fun bind(message: MessageInfo) {
            leftIcon.setImageResource(
                NotifyManagerUtils.getMessageIcon(
                    message.leftIconKey.toString()
                )
            )
            messageTitle.text = message.title
            val description = message.description
            Log.d(TAG, "ItemViewHolder bind: $message")
            // A null trigTime is formatted as epoch 0 in the default time zone. A null description
            // becomes empty, so the text then ends with the space.
            messageContent.text =
                SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault())
                    .format(Date(message.trigTime ?: 0L)) + " " + (description ?: "")
            // Both branches set a color because holders are reused, and a row would otherwise keep
            // the previous message's color.
            if (message.level == MessageLevel.IMPORTANT) {
                messageTitle.setTextColor(ContextCompat.getColor(context, R.color.importantText))
            } else {
                messageTitle.setTextColor(ContextCompat.getColor(context, R.color.titleText))
            }


            // When rightIconKey is present, the icon is shown and wired to onRightIconClick.
            // Otherwise it is hidden with GONE, which also clears what a reused holder showed
            // before.
            message.rightIconKey?.let {
                rightIcon.setImageResource(
                    NotifyManagerUtils.getMessageIcon(it)
                )
                rightIcon.visibility = View.VISIBLE
                rightIcon.setOnClickListener { onRightIconClick(message) }
            } ?: run {
                rightIcon.visibility = View.GONE
            }
            itemView.setOnClickListener {
                onItemClick(message)
            }
            applyVersionStyles()
        }
    }
}
