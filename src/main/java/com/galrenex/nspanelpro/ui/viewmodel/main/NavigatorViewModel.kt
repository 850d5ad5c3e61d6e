package com.galrenex.nspanelpro.ui.viewmodel.main

import com.galrenex.common.repository.pannels.PannelsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/** The screens shown on the home pager and their user-given names. */
class NavigatorViewModel(scope: CoroutineScope) {

    /**
     * Seeded from a synchronous read, so the list is right before the first emission.
     */
    val showablePannelsFlow: StateFlow<List<String>> = PannelsRepository.getShowablePannelsFlow()
        .stateIn(scope, SharingStarted.Eagerly, PannelsRepository.getShowablePannels())

    fun getShowablePannels(): List<String> = showablePannelsFlow.value

    /**
     * Read straight from the repository on each call, not from a collected flow.
     */
    fun getScreenName(screen: String): String? = PannelsRepository.getScreenName(screen)

    fun getScreenNameFlow(screen: String): Flow<String?> = PannelsRepository.getScreenNameFlow(screen)
}
