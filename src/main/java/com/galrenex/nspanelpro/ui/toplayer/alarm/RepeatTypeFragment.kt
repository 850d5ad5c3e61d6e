/*
 * Lets the user toggle which repeat values an alarm uses and reports each change to the parent.
 * newInstance stores the starting list as JSON in the arguments, and onCreate decodes it into
 * repeatSet. onCreateView then builds a grid whose adapter shares that same set. Each click
 * toggles one value, redraws that item and posts the full set as a JSON list under UPDATE_REPEAT,
 * with key "repeat".
 */
package com.galrenex.nspanelpro.ui.toplayer.alarm

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.setting_config.data.DisplayScreenDirection
import com.galrenex.nspanelpro.ui.adapter.alarm.RepeatTypeAdapter
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.veltaFen.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class RepeatTypeFragment: Fragment() {

    private lateinit var navBar: CustomNavBar
    private lateinit var rootView: View
    private lateinit var adapter: RepeatTypeAdapter

    private lateinit var recyclerView: RecyclerView

    /**
     * Stays empty when there are no arguments or the JSON fails to parse. The adapter gets this
     * same instance, so it must be filled in onCreate before the view is built.
     */
    private var repeatSet: MutableSet<Int> = mutableSetOf()

    companion object {
        private const val TAG = "RepeatTypeFragment"
        private const val REPEAT = "REPEAT"
        const val UPDATE_REPEAT = "UPDATE_REPEAT"

        private val gson = Gson()

        fun newInstance(repeat: List<Int>): RepeatTypeFragment {
            val fragment = RepeatTypeFragment()
            val args = Bundle().apply {
                putString(REPEAT, gson.toJson(repeat))
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let { bundle ->
            bundle.getString(REPEAT)?.also { repeatJson ->
                try {
                    val repeatList = gson.fromJson<List<Int>>(repeatJson, object : TypeToken<List<Int>>() {}.type)
                    // A JSON null yields a null list, so the non-null assertion throws. The catch
                    // below logs it and the set stays empty.
                    repeatSet = repeatList!!.toMutableSet()
                } catch (e: Exception) {
                    Log.e(TAG, "初始化重复列表失败", e)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.alarm_repeat_type_fragment, container, false)

        initBaseView()

        return rootView
    }


    private fun initBaseView() {
        navBar = rootView.findViewById(R.id.navBar)
        recyclerView = rootView.findViewById(R.id.recyclerView)

        rootView.context?.run {
            // Landscape screens get three columns, every other direction gets two.
            val spanCount = if (SystemSettingManager.getLocalDisplayInfo().screenDirection == DisplayScreenDirection.HORIZONTAL_SCREEN.value) 3 else 2
            recyclerView.layoutManager = GridLayoutManager(this, spanCount)
            adapter = RepeatTypeAdapter(repeatSet, ::onItemClick)
            recyclerView.adapter = adapter
        }

        setupNavigationBar()
    }

    private fun onItemClick(position: Int) {
        // Item positions are 0-based, stored repeat values are 1-based
        val repeat = position + 1
        // For example, clicking position 2 with set {1,3} checks value 3 and removes it, giving
        // {1}; clicking again restores {1,3}.
        if (repeatSet.contains(repeat)) {
            repeatSet.remove(repeat)
        } else {
            repeatSet.add(repeat)
        }

        adapter.updateData(repeatSet, position)

        val result = Bundle().apply {
            putString("repeat", gson.toJson(repeatSet.toList()))
        }

        // The parent gets the whole current set after every click, not just the change, listed in
        // the set's insertion order.
        parentFragmentManager.setFragmentResult(UPDATE_REPEAT, result)

    }


    private fun setupNavigationBar() {
        navBar.setOnLeftButtonClickListener {
            (navBar.context as? AlarmActivity)?.closeFragment()
        }
    }

}
