package com.galrenex.nspanelpro.ui.toplayer.matter_bridge

import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galrenex.common.db.entity.FabricEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.fabric.FabricManager
import com.galrenex.common.model.IFabricsChangedListener
import com.galrenex.common.model.ISubscribeCallback
import com.galrenex.nspanelpro.ui.adapter.matter_bridge.MatterFabricListAdapter
import com.galrenex.nspanelpro.ui.common.GlobalDialog
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.layout.Empty
import com.veltaFen.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Screen listing fabrics from FabricManager. The list is pushed in through a registered change
 * listener rather than fetched, and each removal goes through a confirm dialog before
 * FabricManager is called.
 */
class MatterFabricListFragment : Fragment() {

    companion object {
        private const val TAG = "MatterFabricListFragment"
    }

    private lateinit var navBar: CustomNavBar
    private lateinit var tvStatusMessage: TextView
    private lateinit var rvMatterFabrics: RecyclerView
    private lateinit var emptyBlock: Empty

    /**
     * Handle returned by registerShowableFabricsChanged. It is null before the first registration
     * and again after onDestroy releases it, and it is the only way the listener can be
     * unregistered.
     */
    private var fabricSubscribeCallback: ISubscribeCallback? = null

    /**
     * Created in setupRecyclerView, so change callbacks that write to it must not run before
     * onViewCreated reaches that step.
     */
    private lateinit var adapter: MatterFabricListAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.matter_fabric_list_fragment, container, false)
    }

    /**
     * The order matters: views are bound before listeners and the adapter use them, and the
     * adapter exists before collection starts, because change callbacks write to it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        initListeners()
        setupRecyclerView()
        startFabricsCollection()
    }

    private fun initViews(view: View) {
        navBar = view.findViewById(R.id.navBar)
        tvStatusMessage = view.findViewById(R.id.tvStatusMessage)
        rvMatterFabrics = view.findViewById(R.id.rvMatterFabrics)
        emptyBlock = view.findViewById(R.id.emptyBlock)
    }

    private fun initListeners() {
        navBar.setOnLeftButtonClickListener {
            parentFragmentManager.popBackStack()
        }
        navBar.setOnRightButtonClickListener {
            onRemoveAllButtonClick()
        }
    }

    private fun setupRecyclerView() {
        adapter = MatterFabricListAdapter()
        val linearLayoutManager = LinearLayoutManager(context)
        rvMatterFabrics.layoutManager = linearLayoutManager
        rvMatterFabrics.adapter = adapter
        adapter.setOnFabricClickListener {
            // Clicking a fabric item does nothing
        }
        adapter.setOnRemoveClickListener {
            onItemRemoveButtonClick(it)
        }

    }

    /**
     * Public, so it can be called again. Each call first releases the handle it holds, so repeated
     * calls do not pile up listeners behind a single field.
     */
    fun startFabricsCollection() {
        lifecycleScope.launch {
            // The subscription handle is kept so onDestroy can release it. A handle left from an
            // earlier view is released before a new one is registered.
            runCatching { fabricSubscribeCallback?.destroy() }.onFailure { Logger.e(TAG, " fabricSubscribeCallback destroy Fail: $it") }
            fabricSubscribeCallback = FabricManager.getInstance(requireContext()).registerShowableFabricsChanged(object : IFabricsChangedListener.Stub() {
                override fun onChanged(oldList: MutableList<FabricEntity>, newList: MutableList<FabricEntity>) {
                    // The listener is a binder stub, so onChanged may arrive off the main thread.
                    // Launching on lifecycleScope moves the view updates to the main thread, and
                    // nothing runs once that scope is cancelled.
                    lifecycleScope.launch {
                        Log.d(TAG, "Fabric 列表变化 $newList")
                        // oldList is not used: each change replaces the whole list that is shown.
                        adapter.submitList(newList)
                        // The placeholder and the list are toggled opposite each other. For
                        // example, an empty newList shows emptyBlock and hides the RecyclerView.
                        emptyBlock.visibility = if (newList.isEmpty()) View.VISIBLE else View.GONE
                        rvMatterFabrics.visibility = if (newList.isEmpty()) View.GONE else View.VISIBLE
                        // The count sits between two strings. With 3 fabrics the text is the
                        // BEFORE string, a space, "3", a space, then the AFTER string.
                        tvStatusMessage.text = "${getString(R.string.ADDED_BY_OTHER_FABRIC_BEFORE)} ${newList.size} ${getString(
                                R.string.ADDED_BY_OTHER_FABRIC_AFTER)}"
                    }
                }
            })
        }
    }

    fun onItemRemoveButtonClick(fabricEntity: FabricEntity) {
        // Confirm dialog with an empty first handler and a second handler that runs the removal.
        GlobalDialog.NormalDialogFragment(
            dialogConfig = GlobalDialog.NormalDialogConfigInfo(
                getString(R.string.REMOVE_FABRIC_TIPS),
                R.drawable.dialog_warn_origin_1,
                confirmText = getString(R.string.CONFIRM),
                cancelText = getString(R.string.CANCEL),
            ),
            eventListener = GlobalDialog.NormalDialogEvent(
                {},
                {
                    lifecycleScope.launch {
                        try {
                            // Loading is shown inside try, so the finally dismisses it on success
                            // and failure alike.
                            GlobalLoading.show(requireActivity())
                            // check turns a false result into an exception, so a false return and
                            // a thrown error both reach the same catch and show the error toast.
                            val ok = FabricManager.getInstance(requireContext()).removeFabricViaMqtt(fabricEntity.compressedFabricId)
                            check(ok) { "removeFabric 执行失败" }
                        } catch (e: Exception) {
                            Logger.e(TAG, "删除 Fabric 失败：$e")
                            // The toast is skipped when the fragment is no longer attached by the
                            // time the call fails.
                            context?.let {
                                GlobalToasty.getInstance(it).showError(getString(R.string.NETWORK_DISABLE))
                            }
                        } finally {
                            GlobalLoading.dismiss()
                        }
                    }
                }
            )
        ).show(requireActivity().supportFragmentManager, "")
    }

    /**
     * Removes every fabric returned by getFabrics, not only those shown. Unlike single removal, a
     * failure here is only logged and no toast appears.
     */
    fun onRemoveAllButtonClick() {
        GlobalDialog.NormalDialogFragment(
            dialogConfig = GlobalDialog.NormalDialogConfigInfo(
                getString(R.string.REMOVE_ALL_FABRICS_TIPS),
                R.drawable.dialog_warn_origin_1,
                confirmText = getString(R.string.CONFIRM),
                cancelText = getString(R.string.CANCEL),
            ),
            eventListener = GlobalDialog.NormalDialogEvent(
                {},
                {
                    lifecycleScope.launch {
                        try {
                            // Captured once, so the calls after the IO switch do not call
                            // requireContext again, which would throw if the fragment detached
                            // meanwhile.
                            val context = requireContext()
                            GlobalLoading.show(requireActivity())
                            // getFabrics runs on the IO dispatcher and only the ids are kept. An
                            // empty result still goes to batchRemoveFabricsViaMqtt.
                            val fabricsIds = withContext(Dispatchers.IO) {
                                FabricManager.getInstance(context).getFabrics()
                            }.map { it.compressedFabricId }
                            val ok = FabricManager.getInstance(context).batchRemoveFabricsViaMqtt(fabricsIds)
                            // Same pattern as single removal: a false result becomes an
                            // IllegalStateException that the catch logs.
                            check(ok) { "removeFabrics 执行失败" }
                        } catch (e: Exception) {
                            Logger.e(TAG, "删除所有 Fabric 失败：$e")
                        } finally {
                            GlobalLoading.dismiss()
                        }
                    }
                }
            )
        ).show(requireActivity().supportFragmentManager, "")
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // The null assignment comes after destroy, so if destroy throws, the handle is kept
            // and only the error is logged.
            fabricSubscribeCallback?.destroy()
            fabricSubscribeCallback = null
        } catch (e: Exception) {
            Logger.e(TAG, " fabricSubscribeCallback destroy Fail: $e")
        }
    }
}
