/*
 * Pages a full card list into a growing visible prefix. setAllCards replaces the source list and
 * loadMoreData extends the prefix by one page. Both publish the new prefix through the state flow.
 */
package com.galrenex.nspanelpro.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class CardViewModel : ViewModel() {
    // 存储全部数据
    private var allCards = listOf<CardItem>()

    // 每页加载的数量
    companion object {
        private const val PAGE_SIZE = 12
    }

    // 当前页面显示的数据
    private val _currentCards = MutableStateFlow<List<CardItem>>(emptyList())
    val currentCardsStateFlow: StateFlow<List<CardItem>> = _currentCards.asStateFlow()

    // 是否正在加载更多数据
    var isLoading = false

    // 是否还有更多数据
    var hasMoreData = true

    /**
     * 加载更多数据
     */
    fun loadMoreData() {
        if (isLoading || !hasMoreData) return

        isLoading = true

        // The visible list is always a prefix of allCards, so its size is the next start; e.g.
        // with 12 of 30 shown, the end becomes 24.
        val startIndex = _currentCards.value.size
        val endIndex = minOf(startIndex + PAGE_SIZE, allCards.size)

        hasMoreData = endIndex < allCards.size

        _currentCards.value = allCards.subList(0, endIndex)

        isLoading = false
    }

    /**
     * 加载全部设备数据
     * @param cards 全部设备数据
     */
    fun setAllCards(cards :List<CardItem>) {

        Log.d("CardListViewHolder", " 触发 setAllCardList $cards")

        allCards = cards

        // Keeps at least one page and the count already shown, clipped to the new size; e.g. 24
        // shown and 10 new cards gives 10.
        val endIndex = minOf(maxOf(_currentCards.value.size, PAGE_SIZE), allCards.size)

        hasMoreData = endIndex < allCards.size

        _currentCards.value = allCards.subList(0, endIndex)

    }

}
