/*
 * Shows a searchable list of the system time zones, and applying the one tapped closes the screen.
 * onCreateView loads the full list once and wires the search box watcher and the list adapter.
 * Each text change filters that list, pushes the result to the adapter and toggles an empty-result
 * message. onResume resets the search to the full list, so it relies on the lateinit views set in
 * onCreateView.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.model.TimeZoneInfo
import com.galrenex.common.utils.TimeZoneUtil
import com.galrenex.nspanelpro.ui.adapter.settings.SettingTimeZoneAdapter
import com.veltaFen.R

class TimeZoneManagerFragment : Fragment() {

    companion object {
        private const val TAG = "TimeZoneManagerFragment"
    }

    private lateinit var rootView: View

    /**
     * Stays unfiltered; every search starts from this list, not from the previous result.
     */
    private lateinit var fullTimeZoneList: List<TimeZoneInfo>

    private lateinit var searchInputView: EditText

    private lateinit var settingTimeZoneAdapter: SettingTimeZoneAdapter

    //侦听搜索栏对应的文本变化
    val searchTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            Log.i(TAG, "beforeTextChanged(): text is $charSequence")
        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            Log.i(TAG, "onTextChanged(): text is $charSequence")
        }

        //根据搜索栏文本执行实时过滤时区搜索查询
        override fun afterTextChanged(editable: Editable) {
            Log.i(TAG, "afterTextChanged(): editable is $editable, final text is $editable")
            // Lowercased because the filter compares against lowercased zone text, so "Tok" and
            // "tok" give the same result.
            executeTimeZoneSearch(editable.toString().lowercase())
        }
    }

    private val onItemClickItemListener = object : SettingTimeZoneAdapter.ItemClickListener {
        override fun onItemClick(info: TimeZoneInfo) {
            // Applies the chosen zone by its id, then leaves the screen at once.
            TimeZoneUtil.setSystemTimeZoneAndLocalTimeZoneInfo(info.timeZoneId)
            goBack()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fullTimeZoneList = TimeZoneUtil.getSystemTimeZoneList()

        rootView = inflater.inflate(R.layout.setting_timezone_manager_fragment, container, false)

        searchInputView = rootView.findViewById(R.id.timeZoneSearch)
        searchInputView.addTextChangedListener(searchTextWatcher)

        // Tapping the search icon only hides the keyboard; filtering already happens on each
        // keystroke.
        rootView.findViewById<ImageView>(R.id.settingTimeZoneSearchImage).setOnClickListener {
            val inputManager = rootView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(
                searchInputView.windowToken, 0)
        }

        val layoutManager = LinearLayoutManager(requireContext())
        val timeZoneListView = rootView.findViewById<RecyclerView>(R.id.settingTimeZoneList)
        timeZoneListView.layoutManager = layoutManager

        // Gets a copy, so later changes to the adapter's list do not touch the full list.
        settingTimeZoneAdapter = SettingTimeZoneAdapter(fullTimeZoneList.toMutableList(), onItemClickItemListener)
        timeZoneListView.adapter = settingTimeZoneAdapter

        return rootView
    }

    fun executeTimeZoneSearch(searchText: String) {
        // An empty query shows every zone.
        val filteredTimeZoneList = if (0 == searchText.length) {
            fullTimeZoneList.toMutableList()
        } else {
            // The three fields are joined with no separator, so a query can match across a field
            // boundary. For example, "UTC+08:00" and "Shanghai" become "utc+08:00shanghai", which
            // "00sh" matches.
            fullTimeZoneList.filter {
                with(it) {
                    (utcZone + areaNameEn + areaNameCn).lowercase().trim().contains(searchText)
                }
            }.toMutableList()
        }
        // The message is visible only when nothing matches.
        rootView.findViewById<TextView>(R.id.emptySearchResultDesc).apply {
            if (filteredTimeZoneList.isEmpty()) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        //将过滤后的时区列表更新到UI
        settingTimeZoneAdapter.updateData(filteredTimeZoneList)
    }

    /**
     * Clearing the box may itself fire the watcher; the explicit empty search still ensures the
     * full list is shown.
     */
    override fun onResume() {
        super.onResume()
        //执行搜索框清空操作
        searchInputView.text.clear()
        //显示完整的时区列表
        executeTimeZoneSearch("")
    }

    /**
     * Pops the top entry of the activity's back stack; it is called after a selection.
     */
    fun goBack() {
        requireActivity().supportFragmentManager.popBackStack()
    }


}
