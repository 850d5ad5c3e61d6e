/*
 * Shows the message board text on a full screen. start opens this fragment inside a generic
 * fragment-loading activity. The view then collects the view model's UI state: it shows the text,
 * marks the message read and applies a font size looked up in screenLayoutMap. While the fragment
 * is resumed, it reports the board as visible to MessageBoardManager.
 */
package com.galrenex.nspanelpro.ui.toplayer.message_center

import com.galrenex.nspanelpro.utils.UICoverUtils
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.repository.message_center.MessageBoardFontSize
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.activity.CommonFragmentLoaderActivity
import com.galrenex.nspanelpro.ui.layout.SecondaryNavigationBar
import com.galrenex.nspanelpro.ui.manager.MessageBoardManager
import com.galrenex.nspanelpro.ui.viewmodel.message_center.MessageBoardViewModel
import com.veltaFen.R
import kotlinx.coroutines.launch

class MessageBoardFragment : Fragment() {

    private lateinit var header: SecondaryNavigationBar
    lateinit var messageBoardText: TextView

    lateinit var viewModel: MessageBoardViewModel

    /**
     * Maps each font size choice to an sp value. VersionUtils.inchHandler picks one of the two
     * tables, and a null result leaves the map empty, so no size is applied.
     */
    val screenLayoutMap: Map<MessageBoardFontSize, Float> = VersionUtils.inchHandler({
        mapOf(
            MessageBoardFontSize.SMALL to 16f,
            MessageBoardFontSize.MIDDLE to 24f,
            MessageBoardFontSize.LARGE to 32f
        )
    }, {
        mapOf(
            MessageBoardFontSize.SMALL to 20f,
            MessageBoardFontSize.MIDDLE to 28f,
            MessageBoardFontSize.LARGE to 32f
        )
    }) ?: emptyMap()

    companion object {
        // The host activity finds this fragment through the FRAGMENT_CLASS extra.
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
        fun start(context: Context) {
            val intent = Intent(context, CommonFragmentLoaderActivity::class.java).apply {
                action = "MessageBoardFragment"
                putExtra("FRAGMENT_CLASS", MessageBoardFragment::class.java.name)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            pendingIntent.send()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_message_board, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built directly rather than through a ViewModelProvider, so each new view gets a fresh
        // instance and no state carries over.
        viewModel = MessageBoardViewModel()
        initView(view)
        setupNavigationBar()
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause, so the manager sees the board as visible only while this screen is
        // in the foreground.
        MessageBoardManager.setMessageBoardVisible(true)
    }

    override fun onPause() {
        super.onPause()
        MessageBoardManager.setMessageBoardVisible(false)
    }

    private fun initView(view: View) {
        header = view.findViewById(R.id.header)
        messageBoardText = view.findViewById(R.id.messageBoardText)
    }

    private fun setupNavigationBar() {
        header.setTitle(getString(R.string.MESSAGE_BOARD_TITLE))
        header.setOnCloseClickListener {
            requireActivity().finish()
        }
    }

    private fun observeViewModel() {
        // Collection is scoped to the view lifecycle, so it stops when the view is destroyed and
        // never writes to a detached TextView.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { uiState ->
                messageBoardText.text = uiState.messageData.messageBoard
                // 刷新时表示已读, ViewModel 相当于和界面同生命周期, 所以直接在界面这边通知已读
                viewModel.markAsRead()

                // A size missing from the map keeps the current text size. MIDDLE becomes 24 or 28
                // sp, which is converted to pixels and set with the pixel unit so it is not scaled
                // twice.
                screenLayoutMap[uiState.messageData.messageBoardFontSize]?.let { fontSize ->
                    messageBoardText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICoverUtils.spToPxExt(fontSize))
                }
            }
        }
    }
}
