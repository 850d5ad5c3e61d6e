/*
 * Full-page picker that lists options, ticks the one matching the given key, and on a tap reports
 * the key and navigates back. newInstance puts the title, list, selected key and back text in the
 * arguments, but keeps the listener in a companion field. onViewCreated copies the argument list
 * into configItems and wires OptionAdapter to it. onDetach clears the shared listener only while
 * it still belongs to this instance.
 */
package com.galrenex.nspanelpro.ui.details.common

import com.galrenex.nspanelpro.utils.UICoverUtils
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
import com.galrenex.common.utils.VersionUtils
import com.veltaFen.R

// 选项选择器 Fragment
class OptionPickerFragment : Fragment() {

    // 返回点击逻辑（遵循“返回优先”）
    private val onBackClickListener = View.OnClickListener {
        // Pops the previous fragment when the back stack has one; with an empty stack there is
        // nothing to return to, so the activity is finished.
        val fm = requireActivity().supportFragmentManager
        if (fm.backStackEntryCount > 0) {
            // 优先返回上一个 Fragment
            fm.popBackStack()
        } else {
            // 兜底：如果历史栈空了，再关闭 Activity
            requireActivity().finish()
        }
    }

    companion object {
        private const val TAG = "OptionPickerFragment"
        private const val ARG_CONFIG_LIST = "config_list"
        private const val ARG_SELECTED_KEY = "selected_key"
        private const val ARG_BACK_TEXT = "back_text"
        // 标题参数 Key
        private const val ARG_HEADER_TITLE = "headerTitle"

        // 静态属性保存监听器
        private var listener: OnOptionSelectedListener? = null

        fun newInstance(
            headerTitle: String, // 标题参数
            selectedKey: Int,
            configList: List<ConfigItem>,
            backText: String? = null,
            listener: OnOptionSelectedListener? = null,
        ): OptionPickerFragment {
            // 使用静态变量保存监听器
            this.listener = listener
            // The listener is set before the constructor runs because each new instance captures
            // the current value into ownListener.
            return OptionPickerFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SELECTED_KEY, selectedKey)
                    putParcelableArrayList(ARG_CONFIG_LIST, ArrayList(configList))
                    putString(ARG_BACK_TEXT, backText)
                    putString(ARG_HEADER_TITLE, headerTitle)
                }
            }
        }
    }

    /**
     * Per-instance copies of the argument items; the adapter reads this list and the click handler
     * mutates it.
     */
    private val configItems = mutableListOf<ConfigItem>()
    private lateinit var adapter: OptionAdapter
    private var headerTitle: String? = null // 页面标题
    // 创建本实例时的静态监听器，用于判断分离时是否仍归本实例所有
    private val ownListener = listener

    private val versionStyles = VersionUtils.inchHandler(
        handle4Inch = {
            mapOf(
                "chartTabIconSize" to listOf(UICoverUtils.dpToPxExt(36), UICoverUtils.dpToPxExt(36)),
                "chartTabTitleSize" to UICoverUtils.spToPxExt(18f)
            )
        },
        handle47Inch = {
            mapOf(
                "chartTabIconSize" to listOf(UICoverUtils.dpToPxExt(53), UICoverUtils.dpToPxExt(53)),
                "chartTabTitleSize" to UICoverUtils.spToPxExt(18f)
            )
        }
    ) ?: emptyMap()

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_option_picker, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initHeader(view) // 初始化头部

        // 获取传入的初始选中keys 和配置列表
        val initialSelectedKey = arguments?.getInt(ARG_SELECTED_KEY) ?: -1
        // If arguments exist but lack the key, getInt returns 0, so -1 applies only when there are
        // no arguments at all.
        val rawList =
            arguments?.getParcelableArrayList<ConfigItem>(ARG_CONFIG_LIST) ?: emptyList<ConfigItem>()

        // 准备数据，设置初始选中状态
        configItems.clear()
        // Copies the items instead of mutating them, so the objects held in the arguments keep
        // their flags. Clearing first stops the list from doubling if the view is created again
        // for this instance. Example: keys 1, 2, 3 with selected key 2 give the flags false, true,
        // false.
        configItems.addAll(rawList.map {
            it.copy(isSelected = it.key == initialSelectedKey)
        })

        // 初始化RecyclerView
        val rv = view.findViewById<RecyclerView>(R.id.recyclerView)
        // On a tap, items whose key equals the tapped key are flagged and all others are cleared.
        // Then the list is redrawn, the listener gets the key, and back navigation closes the
        // picker, so the listener runs while the fragment is still attached.
        adapter = OptionAdapter(configItems) { selectedItem ->
            // 更新内部UI状态，确保只有一个项被选中
            configItems.forEach { item ->
                item.isSelected = (item.key == selectedItem.key)
            }// 通知Adapter数据集已更新
            adapter.notifyDataSetChanged()
            // 通过接口或者直接回调给 listener
            listener?.onOptionSelected(selectedItem.key)
            // 选择后关闭 Fragment, 返回上级页面
            activity?.onBackPressedDispatcher?.onBackPressed()
        }

        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = adapter
        // 先清空所有的 ItemDecoration
        while (rv.itemDecorationCount > 0) rv.removeItemDecorationAt(0)
        // 通过 dimens 拿到 12dp 的间距
        val marginSpacing = rv.resources.getDimensionPixelSize(R.dimen.dp_12)
        // Removing earlier decorations first leaves exactly one spacing decoration, sized by the
        // dp_12 dimension in pixels.
        rv.addItemDecoration(
            VerticalMarginItemDecoration(
                verticalMargin = marginSpacing
            )
        )
    }

    // 初始化 ListHeaderBlack，只显示标题和返回
    private fun initHeader(view: View) {
        // 读取参数
        headerTitle = arguments?.getString(ARG_HEADER_TITLE) ?: "BACK"

        // 1. 获取 ListHeaderBlack
        val detailSecondPage = view.findViewById<View>(R.id.detailSecondPage)

        // 2. 显示 ListHeaderBlack (确保可见)
        detailSecondPage.visibility = View.VISIBLE

        // 3. 设置标题
        val pageTitle = detailSecondPage.findViewById<TextView>(R.id.pageTitle)
        pageTitle.text = headerTitle ?: ""

        // 4. 显示 "Back" 按钮
        val pageBack = detailSecondPage.findViewById<ImageView>(R.id.pageBack)
        pageBack.visibility = View.VISIBLE
        // 隐藏关闭按钮
        val pageClose = detailSecondPage.findViewById<View>(R.id.pageClose)
        pageClose.visibility = View.GONE

        // Taps anywhere in the left header area, not only on the back icon, run
        // onBackClickListener.
        val pageHeaderLeftWrapper = detailSecondPage.findViewById<View>(R.id.pageHeaderLeftWrapper)
        pageHeaderLeftWrapper.setOnClickListener(onBackClickListener)
    }

    /**
     * Clears the listener only if no later newInstance call has replaced it and the activity is
     * not being recreated for a configuration change. After such a recreation, the restored
     * fragment captures the still-set listener as its own.
     */
    override fun onDetach() {
        super.onDetach()
        // Fragment 分离时清除静态监听器，防止内存泄露
        if (listener === ownListener && activity?.isChangingConfigurations != true) {
            listener = null
        }
    }
}
