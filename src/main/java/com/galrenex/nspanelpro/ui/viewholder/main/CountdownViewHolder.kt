/*
 * Tile that shows a timer icon and the countdown title, and on click opens AlarmActivity with the
 * extra "type" set to 1; unbind removes the click listener.
 */
package com.galrenex.nspanelpro.ui.viewholder.main

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import com.galrenex.common.model.Payload
import com.galrenex.nspanelpro.ui.toplayer.alarm.AlarmActivity
import com.veltaFen.R

class CountdownViewHolder(
    context: Context,
    container: View,
) : BaseGridViewHolder(context, container) {

    override suspend fun bind(payload: Payload?, options: Options) {
        super.bind(payload, options)
        centerIcon?.setImageResource(R.drawable.main_timer)
        titleText?.text = context.getString(R.string.COUNT_DOWN)
        // Setting the listener replaces any earlier one, so repeated binds don't stack handlers;
        // onItemClick receives payload but does not read it.
        container.setOnClickListener { onItemClick(payload) }
    }

    /**
     * Built on the first click and reused after that; CLEAR_TOP closes activities above an
     * existing AlarmActivity in the task instead of stacking a new one.
     */
    private val intent: Intent by lazy {
        Intent(context, AlarmActivity::class.java).apply {
            putExtra("type", 1)
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
    }

    fun onItemClick(payload: Payload?) {
        context.startActivity(intent)
    }

    override fun unbind() {
        container.setOnClickListener(null)
    }

    override fun cleanup() {
        // 清理资源
        Log.d(TAG, "清理ViewHolder资源")
    }

    companion object {
        private const val TAG = "CountdownViewHolder"
    }
}
