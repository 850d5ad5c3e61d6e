/*
 * Shows the country or region list during initial setup, marks the saved region as selected,
 * filters the list from the search box and saves the tapped region before opening Wi-Fi setup.
 * onCreateView must run first, because it sets the lateinit rootView, localRegionInfoList and
 * regionAdapter that the other methods use. It reads the saved region before building the list,
 * since each entry's select flag comes from a zoneId comparison with that region. Strings are
 * taken from a context rebuilt with the saved language tag, and onViewCreated applies them once
 * more after the view exists.
 */
package com.galrenex.nspanelpro.ui.fragment.init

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
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.setting_config.LocalLanguageManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.setting_config.data.LocalRegionInfo
import com.galrenex.common.setting_config.region.regionList
import com.galrenex.nspanelpro.ui.adapter.RegionAdapter
import com.galrenex.nspanelpro.ui.base.BaseFragment
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.toplayer.settingsFragment.WifiSettingFragment
import com.galrenex.nspanelpro.utils.updateLocale
import com.veltaFen.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RegionSelectFragment :BaseFragment(){

    companion object {
        private const val TAG = "RegionSelectFragment"
    }

    var localRegionInfo: LocalRegionInfo? = null
    lateinit var localRegionInfoList: List<LocalRegionInfo>
    lateinit var regionAdapter: RegionAdapter
    private lateinit var rootView:View

    /**
     * Runs in lifecycleScope, so the work stops if the fragment's lifecycle ends. It shows the
     * loading overlay, waits 200 ms, saves a selected copy of the tapped region, redraws the list
     * and replaces this fragment with Wi-Fi setup.
     */
    private val onItemClickListener = object : RegionAdapter.ItemClickListener{
        override fun onItemClick(info: LocalRegionInfo) {
            // 点击 Item 后需要更新后面界面所用到的国家信息 & 更新 Item 的 UI 状态
            lifecycleScope.launch {
                GlobalLoading.show(requireContext())
                delay(200)
                val selectedInfo = info.copy(select = true)
                localRegionInfo = selectedInfo
                SystemSettingManager.setLocalRegionInfo(selectedInfo)
                // Only the adapter gets the rebuilt list; localRegionInfoList keeps its old flags.
                // For example, with zones A, B and C and a tap on B, the flags become false, true,
                // false.
                val updateList = localRegionInfoList.map {
                    it.copy(select = (it.zoneId == selectedInfo.zoneId))
                }
                regionAdapter.updateData(updateList.toMutableList())
                replaceFragment(WifiSettingFragment(getString(R.string.WIRELESS_NETWORK),true))
                GlobalLoading.dismiss()
            }

        }
    }

    /**
     * Strings are resolved through the locale-updated context, so the title and hint follow the
     * saved language tag rather than the context's current locale.
     */
    private fun updateLanguageContext() {
        // 1. 获取基础context
        val baseContext = requireContext()
        // 2. 获取并应用本地语言设置
        val myLocalLanguage = LocalLanguageManager.getMyLocalLanguageInfo(baseContext)
        val languageCode = myLocalLanguage.tag
        val contextWithLanguage = baseContext.updateLocale(languageCode)

        // 3. 在根视图中寻找并更新NavBar
        contextWithLanguage.apply {
            val navBar = rootView.findViewById<CustomNavBar>(R.id.pageHeaderWrapper)
            navBar?.setTitle(getString(R.string.PLEASE_SELECT_COUNTRY_OR_REGION))
            // 更新搜索框提示
            view?.findViewById<EditText>(R.id.searchEditText)?.apply {
                hint =  getString(R.string.SEARCH)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?){
        super.onViewCreated(view, savedInstanceState)
        updateLanguageContext()


    }

    /**
     * Only afterTextChanged acts; each finished edit filters the whole list again from the new
     * text.
     */
    val searchTextWatcher = object :  TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            Log.i(TAG, "beforeTextChanged(): text is ${s}")
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            Log.i(TAG, "onTextChanged(): text is ${s}")
        }

        override fun afterTextChanged(s: Editable?) {
            Log.i(TAG, "afterTextChanged(): editable is ${s}, final text is ${s}")
            executeSearch(s)
        }

    }

    /**
     * The saved region is read before initRegionInfoList runs, because that method compares each
     * entry's zoneId with it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):View?{
        val languageCode = LocalLanguageManager.getMyLocalLanguageInfo(requireContext()).tag
        val contextWithLanguage = requireContext().updateLocale(languageCode)

        localRegionInfo = SystemSettingManager.getLocalRegionInfo()
        localRegionInfoList = initRegionInfoList().toMutableList()
        rootView = inflater.inflate(R.layout.welcome_region_fragment,container,false)
        initBaseView(contextWithLanguage)

        return rootView
    }

    private fun initBaseView(ctx: Context){

        rootView.findViewById<View>(R.id.welcomePageHeader).apply {
            val stepIndicatorView2 = findViewById<View>(R.id.headerIndicatorStep2)
            val textBule = requireContext().getColor(R.color.text_blue)
            stepIndicatorView2.setBackgroundColor(textBule)
            // 初始化标题栏
            findViewById<CustomNavBar>(R.id.pageHeaderWrapper).apply {
                setTitle(ctx.getString(R.string.PLEASE_SELECT_COUNTRY_OR_REGION))
                setOnLeftButtonClickListener(onBackClick)
            }
        }

        // 初始化搜索框
        rootView.findViewById<View>(R.id.commeEditSearchWrapper).apply {
            findViewById<EditText>(R.id.searchEditText).apply {
                addTextChangedListener(searchTextWatcher)
                hint = ctx.getString(R.string.SEARCH)
            }.also { searchEditText ->
                val searchImage = findViewById<ImageView>(R.id.searchImage)
                // Tapping the search icon hides the soft keyboard tied to the search field's
                // window.
                searchImage.setOnClickListener {
                    val inputMethodService = context.
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodService.hideSoftInputFromWindow(searchEditText.windowToken,0)
                }
            }
        }

        val linearLayoutManager = LinearLayoutManager(
            requireContext()
        )


        rootView.findViewById<RecyclerView>(R.id.regionList).apply {
            layoutManager = linearLayoutManager
        }.also { recyclerView ->
            regionAdapter = RegionAdapter(ctx,localRegionInfoList,onItemClickListener)
            recyclerView.adapter = regionAdapter
        }
    }

    /**
     * The query is lowercased and matched as a substring of the joined, lowercased, trimmed
     * English names. For example, "ger" keeps an entry whose countryEn is "Germany". An empty
     * query brings back a copy of the full list.
     */
    private fun executeSearch(editable: Editable?){
        val text = editable.toString().lowercase()
        val result =
            if (text.isEmpty()){
                localRegionInfoList.toMutableList()
            }else{
                localRegionInfoList.filter {
                    "$${it.displayEn}${it.countryEn}".lowercase()
                        .trim()
                        .contains(text,false)
                }.toMutableList()
            }

        // The empty-result message shows only when no entry matches and is hidden otherwise.
        rootView.findViewById<TextView>(R.id.emptySearchResultDesc).apply {
            if (result.isEmpty()){
                visibility = View.VISIBLE
            }else{
                visibility = View.GONE
            }
        }

        regionAdapter.updateData(result)
    }

    /**
     * apply sets select on each shared regionList entry in place before copy() runs, so the shared
     * entries also keep the flag. With no saved region, each zoneId is compared against null.
     */
    private fun initRegionInfoList():List<LocalRegionInfo>{
        return regionList.map {
            it.apply { select = (localRegionInfo?.zoneId == zoneId) }.copy()
        }
    }
}
