package com.galrenex.nspanelpro.ui.viewmodel.message_center

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.galrenex.common.repository.message_center.MessageBoardDataConfig
import com.galrenex.common.repository.message_center.MessageBoardRepository
import com.galrenex.common.repository.message_center.WsMessageBoardData

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel for managing MessageBoard state and operations
 */
class MessageBoardViewModel : ViewModel() {
    // Repository instance
    private val repository = MessageBoardRepository.getInstance()

    /**
     * This block runs before the property initializers below, so the repository is initialised
     * before stateIn reads repository.getMessageBoardConfig() as its initial value.
     */
    init {
        // Initialize repository
        repository.init()
    }

    // StateFlow for message board configuration
    private val configFlow: StateFlow<MessageBoardDataConfig> = 
        repository.getMessageBoardConfigFlow()
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(STOP_TIMEOUT),
                initialValue = repository.getMessageBoardConfig()
            )

    // StateFlow for message board data
    private val messageBoardFlow: StateFlow<WsMessageBoardData> = 
        repository.getMessageBoardFlow()
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.Lazily,
                initialValue = WsMessageBoardData()
            )

    // Combined UI state
    val uiState: StateFlow<MessageBoardState> = combine(
        configFlow,
        messageBoardFlow
    ) { config, data ->
        MessageBoardState(
            messageData = data,
            config = config
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(STOP_TIMEOUT),
        initialValue = MessageBoardState(
            config = configFlow.value
        )
    )

    /**
     * Immutable state class for MessageBoard UI
     * @property messageData Current message board data
     * @property config Current message board configuration
     */
    data class MessageBoardState(
        val messageData: WsMessageBoardData = WsMessageBoardData(),
        val config: MessageBoardDataConfig = MessageBoardDataConfig()
    )

    companion object {
        private const val TAG = "MessageBoardViewModel"
        // Keeps upstream collection alive for 5 seconds after the last subscriber leaves, so a
        // short resubscribe, such as a configuration change, does not restart it.
        private const val STOP_TIMEOUT = 5000L
    }

    /**
     * Marks the message as read
     */
    fun markAsRead() {
        viewModelScope.launch {
            // Reads the cached config value, so the change is written only when isRead is still
            // false and repeated calls cause no extra writes.
            val currentConfig = configFlow.value
            if (!currentConfig.isRead) {
                // Writes a copy with isRead set to true. The new config reaches uiState only if
                // the repository's config flow emits it.
                repository.setMessageBoardConfig(currentConfig.copy(isRead = true))
            }
        }
    }

    override fun onCleared() {
        Log.d(TAG, "ViewModel cleared")
        super.onCleared()
    }
}
