/*
 * Shows a message-board grid tile. On bind it fills the tile from the repository's current
 * message, then keeps it current by collecting the repository's message flow on the main thread,
 * and a tap opens a fragment-hosting activity. A non-empty message hides the icon and shows the
 * whole text; otherwise the icon and a one-line title show. unbind stops the collection and tap
 * handling, while cleanup cancels the scope that every collection runs in.
 */
package com.galrenex.nspanelpro.ui.viewholder.main

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View

import com.galrenex.common.model.Payload
import com.galrenex.common.repository.message_center.MessageBoardRepository
import com.galrenex.nspanelpro.ui.activity.CommonFragmentLoaderActivity
import com.galrenex.nspanelpro.ui.toplayer.message_center.MessageBoardFragment
import com.veltaFen.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

class MessageBoardViewHolder(context: Context, container: View) : BaseGridViewHolder(context, container) {

    /**
     * The SupervisorJob keeps one failed child from cancelling the scope, so later binds can still
     * launch collections.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var job: Job? = null

    /**
     * Built on the first tap and reused, carrying the fragment's class name under FRAGMENT_CLASS.
     */
    private val intent: Intent by lazy {
        Intent(context, CommonFragmentLoaderActivity::class.java).apply {
            putExtra("FRAGMENT_CLASS", MessageBoardFragment::class.java.name)
        }
    }

    override suspend fun bind(payload: Payload?, options: Options) {
        super.bind(payload, options)
        Log.d(TAG, "绑定留言板 $payload")
        startDataCollection()
        initView()
        container.setOnClickListener {
            onItemClick()
        }
    }

    fun initView() {
        centerIcon?.setImageResource(R.drawable.main_reminder)
        updateMessage(MessageBoardRepository.getInstance().getMessage())
    }

    fun updateMessage(message: String?) {
        if (!message.isNullOrEmpty()) {
            centerIcon?.visibility = View.GONE
            // Int.MAX_VALUE lifts the line limit so a long message wraps in full; unbind resets it
            // to 1.
            titleText?.maxLines = Int.MAX_VALUE
            titleText?.text = message
        } else {
            centerIcon?.visibility = View.VISIBLE
            titleText?.maxLines = 1
            titleText?.text = context.getString(R.string.MESSAGE_BOARD_TITLE)
        }
    }

    fun startDataCollection() {
        // The job is kept so unbind can stop this collection alone, leaving the scope usable.
        job = launchCatching(scope, TAG) {
            MessageBoardRepository.getInstance().getMessageFlow().collect {
                updateMessage(it)
            }
        }
    }

    fun onItemClick() {
        context.startActivity(intent)
    }

    override fun unbind() {
        job?.cancel()
        job = null
        titleText?.maxLines = 1
        container.setOnClickListener(null)
    }

    override fun cleanup() {
        Log.d(TAG, "清理MessageBoardViewHolder资源")
        scope.cancel()
    }

    companion object {
        private const val TAG = "MessageBoardViewHolder"
    }
}
