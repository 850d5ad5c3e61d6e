package com.galrenex.nspanelpro.ui.viewholder

import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.SceneRepository
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.repository.theme.ThemeRepository
import com.galrenex.nspanelpro.ui.adapter.CardAdapter
import com.galrenex.nspanelpro.ui.adapter.SplitScreenPageLifecycle
import com.galrenex.nspanelpro.ui.layout.Empty
import com.galrenex.nspanelpro.ui.layout.StatusBar
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * A pager page listing device or scene cards: the ids of its screen list in their stored order,
 * each drawn by the card that UIIDConfig gives its uiid (scenes keep uiid 0).
 */
class CardListViewHolder(itemView: View, private val context: Context) : RecyclerView.ViewHolder(itemView),
    SplitScreenPageLifecycle {

    /**
     * Every collector runs on Main, because each one updates views directly.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Each start call adds its own job. Calling one twice runs two collectors until cleanup.
     */
    private val jobs = mutableListOf<Job>()
    private val statusBar: StatusBar = itemView.findViewById(R.id.statusBar)
    private val emptyScreen: Empty = itemView.findViewById(R.id.empty_screen)
    private val rvList: RecyclerView = itemView.findViewById(R.id.rv_list)
    private val adapter = CardAdapter(context, themeType(ThemeRepository.theme))

    init {
        rvList.layoutManager = GridLayoutManager(context, spanCount())
        rvList.adapter = adapter
    }

    private fun themeType(theme: String) =
        if (ThemeRepository.isClassicLayout(theme)) CardAdapter.ThemeType.CLASSIC else CardAdapter.ThemeType.SIMPLE

    /**
     * Four columns in landscape and three in portrait. Only updateSpanCount applies a change after
     * rotation.
     */
    private fun spanCount(): Int =
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 4 else 3

    fun updateSpanCount() {
        (rvList.layoutManager as? GridLayoutManager)?.spanCount = spanCount()
    }

    /** Shows the page's user-given name in its status bar. */
    fun startScreenNameCollection(screenNameKey: String) {
        jobs += scope.launch {
            PannelsRepository.getScreenNameFlow(screenNameKey).collectLatest { name ->
                name?.let { statusBar.setTitle(it) }
            }
        }
    }

    /** Keeps the cards in step with the page's id list. */
    fun startScreenListCollection(screenListKey: String) {
        jobs += scope.launch {
            // collectLatest cancels the card lookup for an older id list as soon as a newer list
            // arrives.
            PannelsRepository.getScreenListFlow(screenListKey).collectLatest { ids ->
                val cards = toCards(ids)
                adapter.submitList(cards)
                emptyScreen.visibility = if (cards.isEmpty()) View.VISIBLE else View.GONE
                rvList.visibility = if (cards.isEmpty()) View.GONE else View.VISIBLE
            }
        }
    }

    /** Redraws the cards in the layout of the current theme. */
    fun startCurrentCardsCollection() {
        jobs += scope.launch {
            ThemeRepository.themeFlow.collectLatest { adapter.updateTheme(themeType(it)) }
        }
    }

    private suspend fun toCards(ids: List<String>): List<CardItem> {
        // Devices and scenes are fetched in one batch each and keyed by id for the lookup below.
        val devices = DeviceRepository.getInstance(context).getDevicesByIds(ids).associateBy { it.deviceId }
        val scenes = SceneRepository.getInstance(context).getScenesByIds(ids).associateBy { it.id }
        // Cards keep the order of ids. An id found among both devices and scenes becomes a device
        // card, and an id found in neither is dropped.
        return ids.mapNotNull { id ->
            devices[id]?.let {
                CardItem(it.deviceId, it.name, it.type, it.uiId, familyId = it.familyId, familyName = it.familyName)
            } ?: scenes[id]?.let {
                CardItem(it.id, it.name, "scene", iconIndex = it.iconIndex, familyId = it.familyId)
            }
        }
    }

    /** Shown: this page becomes the current panel, whose PIN guards its cards, as on the other pages. */
    override fun onPageShow() = PannelsRepository.setCurrentPanel(absoluteAdapterPosition)

    /**
     * After the scope is cancelled, a later start call launches nothing, so a reused holder needs
     * a new instance.
     */
    fun cleanup() {
        jobs.forEach { it.cancel() }
        jobs.clear()
        scope.cancel()
    }
}
