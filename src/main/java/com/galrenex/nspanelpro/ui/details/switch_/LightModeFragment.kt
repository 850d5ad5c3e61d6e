/*
 * Lists eight fixed light modes and marks the one whose key matches the mode given to newInstance.
 * newInstance stores that key in the arguments bundle, onCreate reads it back, and onViewCreated
 * passes it to the adapter. Tapping a row reports its key to the host context if that context
 * implements OnModeSelectedListener, then pops this fragment off the back stack. The listener is
 * held only between onAttach and onDetach.
 */
package com.galrenex.nspanelpro.ui.details.switch_

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.veltaFen.R

class LightModeFragment : Fragment() {

    private lateinit var navBar: CustomNavBar
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: LightModeAdapter
    /**
     * -1 means nothing is selected; no key in lightModes equals -1, so no row shows the check
     * mark.
     */
    private var selectedMode: Int = -1
    private var listener: OnModeSelectedListener? = null

    interface OnModeSelectedListener {
        fun onModeSelected(modeKey: Int)
    }

    companion object {

        // 定义灯光模式的数据，包含模式键值、图标资源ID和名称资源ID的列表
        val lightModes = listOf(
            LightMode(0, R.drawable.night_light, R.string.NIGHT_LIGHT),
            LightMode(1, R.drawable.party, R.string.PARTY_LIGHT),
            LightMode(2, R.drawable.leisure, R.string.LEISURE_LIGHT),
            LightMode(3, R.drawable.color, R.string.COLOR_LIGHT),
            LightMode(4, R.drawable.childhood, R.string.CHILD_LIGHT),
            LightMode(5, R.drawable.wiper_light, R.string.WIPER_LIGHT),
            LightMode(6, R.drawable.fairy, R.string.FAIRY_LIGHT),
            LightMode(7, R.drawable.starburst, R.string.STARBURST_LIGHT)
        )


        private const val ARG_SELECTED_MODE = "selected_mode"

        /**
         * The key travels in the arguments bundle rather than a constructor parameter, so it is
         * restored when the system recreates the fragment.
         */
        fun newInstance(selectedMode: Int): LightModeFragment {
            val fragment = LightModeFragment()
            val args = Bundle()
            args.putInt(ARG_SELECTED_MODE, selectedMode)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Falls back to -1 when the bundle has no entry under ARG_SELECTED_MODE.
            selectedMode = it.getInt(ARG_SELECTED_MODE, -1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_light_mode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navBar = view.findViewById(R.id.navBar)
        recyclerView = view.findViewById(R.id.recyclerView)

        recyclerView.layoutManager = LinearLayoutManager(context)
        // The back button closes the screen without reporting any selection.
        navBar.setOnLeftButtonClickListener {
            parentFragmentManager.popBackStack()
        }

        // If no listener is attached, a tap only closes the screen and the chosen key is dropped.
        adapter = LightModeAdapter(lightModes, selectedMode) { mode ->
            listener?.onModeSelected(mode)
            parentFragmentManager.popBackStack()
        }
        recyclerView.adapter = adapter
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host context that implements the interface is picked up; a parent fragment
        // implementing it is not consulted.
        if (context is OnModeSelectedListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference keeps this fragment from holding on to a host it is no longer
        // attached to.
        listener = null
    }

    /**
     * Declared inner so onBindViewHolder can call the fragment's getString.
     */
    inner class LightModeAdapter(
        private val lightModes: List<LightMode>,
        private var selectedMode: Int,
        private val onItemClick: (Int) -> Unit
    ) : RecyclerView.Adapter<LightModeAdapter.ViewHolder>() {

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val ivModeIcon: ImageView = view.findViewById(R.id.ivModeIcon)
            val tvModeName: TextView = view.findViewById(R.id.tvModeName)
            val ivSelected: ImageView = view.findViewById(R.id.ivSelected)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_light_mode, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val mode = lightModes[position]
            holder.ivModeIcon.setImageResource(mode.icon)
            holder.tvModeName.text = getString(mode.name)
            // Matches by key, not by position: with selectedMode 3 the check mark appears on the
            // COLOR_LIGHT row.
            holder.ivSelected.visibility = if (mode.key == selectedMode) View.VISIBLE else View.GONE
            holder.itemView.setOnClickListener { 
                // Changes only the adapter's own copy of the selection, not the fragment's
                // selectedMode field.
                selectedMode = mode.key
                onItemClick(mode.key)
            }
        }

        override fun getItemCount() = lightModes.size
    }
}
