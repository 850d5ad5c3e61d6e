package com.galrenex.nspanelpro.ui.details.rf_bridge

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.nspanelpro.ui.details.rf_bridge.RFBridgeActivity.RFItem
import com.galrenex.nspanelpro.ui.details.rf_bridge.RFBridgeActivity.RemoteItem
import com.galrenex.nspanelpro.ui.details.rf_bridge.RFBridgeActivity.RemoteType
import com.veltaFen.R

/**
 * Shows RF bridge remotes as list rows, using one of three layouts chosen by the remote type. A
 * button counts as on when its key, read as an integer channel, matches an rfChl in rfList. Alter
 * rows also show alarm text looked up in rfTrigMap. Each update method replaces its data and
 * rebinds every row. A button click passes its key and the on state from the last bind to
 * onItemClick.
 */
class RFBridgeAdapter(
    private var items: List<RemoteItem>,
    private val onItemClick: (String, isOn: Boolean) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Any button whose channel appears here is drawn in its on state; an empty list shows every
     * button as off.
     */
    private var rfList: List<RFItem> = emptyList()
    /**
     * Keys have the form "rfTrig" plus a button key, so button key "3" reads the entry "rfTrig3".
     */
    private var rfTrigMap: Map<String, String> = emptyMap()

    /**
     * These ids tie getItemViewType to onCreateViewHolder, so both must use the same values.
     */
    companion object {
        private const val TYPE_SINGLE = 0
        private const val TYPE_MULTI = 1
        private const val TYPE_CURTAIN = 2
    }

    /**
     * A full rebind is needed because any row, single, multi or curtain, may hold a button whose
     * channel changed.
     */
    fun updateRfList(newRfList: List<RFItem>) {
        rfList = newRfList
        notifyDataSetChanged()
    }

    fun updateRfTrigMap(newRfTrigMap: Map<String, String>) {
        Log.d("RFBridgeAdapter", "更新 rfTrigMap: $newRfTrigMap")
        rfTrigMap = newRfTrigMap
        notifyDataSetChanged()
    }

    fun updateRemoteItems(newItems: List<RemoteItem>) {
        items = newItems
        Log.d("RFBridgeAdapter", "更新 items: $newItems")
        notifyDataSetChanged()
    }

    /**
     * The when has no else branch, so a new RemoteType value needs a branch here before this
     * compiles. Switch1 and Alter share the single-switch layout, and Switch2 to Switch4 share the
     * multi layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position].remoteType) {
            RemoteType.Switch1 -> TYPE_SINGLE
            RemoteType.Switch2 -> TYPE_MULTI
            RemoteType.Switch3 -> TYPE_MULTI
            RemoteType.Switch4 -> TYPE_MULTI
            RemoteType.Alter -> TYPE_SINGLE
            RemoteType.Curtain -> TYPE_CURTAIN
        }
    }

    /**
     * The else branch only catches ids that getItemViewType never returns.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_SINGLE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_rf_single_switch, parent, false)
                SingleSwitchViewHolder(view)
            }
            TYPE_MULTI -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_rf_multi_switch, parent, false)
                MultiSwitchViewHolder(view)
            }
            TYPE_CURTAIN -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_rf_curtain, parent, false)
                CurtainViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown view type")
        }
    }

    /**
     * The holder class was chosen from this position's view type, so each item reaches the binder
     * made for its layout.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is SingleSwitchViewHolder -> holder.bind(item)
            is MultiSwitchViewHolder -> holder.bind(item)
            is CurtainViewHolder -> holder.bind(item)
        }
    }

    override fun getItemCount(): Int = items.size

    inner class SingleSwitchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val itemName: TextView = itemView.findViewById(R.id.itemName)
        private val itemIcon: ImageView = itemView.findViewById(R.id.itemIcon)
        private val itemContent: TextView = itemView.findViewById(R.id.itemContent)
        private val itemDesc: TextView = itemView.findViewById(R.id.itemDesc)

        fun bind(item: RemoteItem) {
            itemName.text = item.name
            // Only the first button entry is used. It must exist and hold at least one key, or
            // first() and indexing throw.
            val buttonPair = item.buttonName[0]
            val buttonKey = buttonPair.keys.first()
            val buttonName = buttonPair[buttonKey] ?: ""
            // toInt throws NumberFormatException when a key is not numeric, and the same parse
            // appears in the other binders.
            val isOn = rfList.any { it.rfChl == buttonKey.toInt() }
            val iconRes = when (item.remoteType) {
                RemoteType.Alter -> if (isOn) R.drawable.alter_on else R.drawable.alter_off
                else -> if (isOn) R.drawable.rf_switch_on else R.drawable.rf_switch_off
            }
            itemIcon.setImageResource(iconRes)
            // For Alter rows, setting clickable to false stops a listener left by an earlier
            // Switch1 binding from firing. In the other branch, setOnClickListener makes the icon
            // clickable again.
            if (item.remoteType == RemoteType.Alter) {
                itemContent.text = itemView.context.getString(R.string.RECENT_ALARMS)
                itemDesc.visibility = View.VISIBLE
                val trigValue = rfTrigMap["rfTrig$buttonKey"]
                itemDesc.text = trigValue ?: ""
                itemIcon.background = null
                itemIcon.isClickable = false
                itemIcon.isFocusable = false
            } else {
                itemContent.text = buttonName
                itemDesc.visibility = View.GONE
                // isOn is captured when the row binds, so the callback reports the state shown at
                // that time, not a later one.
                itemIcon.setOnClickListener {
                    onItemClick(buttonKey, isOn)
                }
            }
        }
    }

    inner class MultiSwitchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val itemName: TextView = itemView.findViewById(R.id.itemName)
        private val buttonContainer: LinearLayout = itemView.findViewById(R.id.buttonContainer)

        fun bind(item: RemoteItem) {
            itemName.text = item.name
            // Holders are recycled, so old buttons must be removed, or each rebind would add
            // another set.
            buttonContainer.removeAllViews()
            // weightSum equals the button count and each child has weight 1, so for three buttons
            // the spare space is split in even thirds.
            buttonContainer.weightSum = item.buttonName.size.toFloat()
            item.buttonName.forEach { buttonPair ->
                val buttonKey = buttonPair.keys.first()
                val buttonName = buttonPair[buttonKey] ?: ""
                val isOn = rfList.any { it.rfChl == buttonKey.toInt() }
                // attachToRoot is false so the params set below take effect before addView
                // attaches the view.
                val buttonView = LayoutInflater.from(itemView.context).inflate(R.layout.item_rf_switch, buttonContainer, false)
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams.weight = 1f
                buttonView.layoutParams = layoutParams
                val buttonIcon: ImageView = buttonView.findViewById(R.id.itemIcon)
                val buttonContent: TextView = buttonView.findViewById(R.id.itemContent)
                buttonIcon.setImageResource(if (isOn) R.drawable.rf_switch_on else R.drawable.rf_switch_off)
                buttonContent.text = buttonName
                buttonIcon.setOnClickListener {
                    onItemClick(buttonKey, isOn)
                }
                buttonContainer.addView(buttonView)
            }
        }
    }

    inner class CurtainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val itemName: TextView = itemView.findViewById(R.id.itemName)
        private val ivOpen: ImageView = itemView.findViewById(R.id.ivOpen)
        private val ivPause: ImageView = itemView.findViewById(R.id.ivPause)
        private val ivClose: ImageView = itemView.findViewById(R.id.ivClose)
        private val tvOpen: TextView = itemView.findViewById(R.id.tvOpen)
        private val tvPause: TextView = itemView.findViewById(R.id.tvPause)
        private val tvClose: TextView = itemView.findViewById(R.id.tvClose)

        fun bind(item: RemoteItem) {
            itemName.text = item.name
            // The position in buttonName picks the control: 0 is open, 1 is pause, 2 is close.
            // Entries past the third get no view. With fewer than three entries, the views that
            // have no entry are not touched here.
            item.buttonName.forEachIndexed { index, buttonPair ->
                val buttonKey = buttonPair.keys.first()
                val buttonName = buttonPair[buttonKey] ?: ""
                val imageView = when (index) {
                    0 -> ivOpen
                    1 -> ivPause
                    2 -> ivClose
                    else -> null
                }
                val textView = when (index) {
                    0 -> tvOpen
                    1 -> tvPause
                    2 -> tvClose
                    else -> null
                }
                textView?.text = buttonName
                val isOn = rfList.any { it.rfChl == buttonKey.toInt() }
                imageView?.let { iv ->
                    val resId = when (index) {
                        0 -> if (isOn) R.drawable.curtain_open_on else R.drawable.curtain_open_off
                        1 -> if (isOn) R.drawable.curtain_stop_on else R.drawable.curtain_stop_off
                        else -> if (isOn) R.drawable.curtain_on else R.drawable.curtain_off
                    }
                    iv.setImageResource(resId)
                    iv.setOnClickListener {
                        onItemClick(buttonKey, isOn)
                    }
                }
            }
        }
    }
}
