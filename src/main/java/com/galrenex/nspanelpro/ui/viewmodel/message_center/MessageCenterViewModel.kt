package com.galrenex.nspanelpro.ui.viewmodel.message_center

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.galrenex.common.repository.message_center.MessageData

import kotlinx.coroutines.launch

import com.galrenex.common.repository.MessageRepository

/**
 * ViewModel for managing message center state and operations
 */
class MessageCenterViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = MessageRepository(application)

    private val TAG = "MessageCenterViewModel"

    // Observable loading state (true when data is being fetched)
    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    // Observable records list for UI binding
    private val _records = MutableLiveData<List<MessageData>>()
    val records: LiveData<List<MessageData>> = _records

    // Observable error state
    private val _error = MutableLiveData<String?>(null)
    val error: LiveData<String?> = _error

    // Index of the next page to load (used for pagination)
    private var currentPage = 0

    /**
     * Initialize ViewModel with fresh data
     */
    init {
        setupDataObservers()
        refreshData()
    }

    private fun setupDataObservers() {
        // Collect messages from repository
        viewModelScope.launch {
            repository.messages.collect { messages ->
                if (messages.isNotEmpty() && currentPage == 0) {
                    loadRecords(0)  // Reload first page on new messages
                }
            }
        }

        // Collect total count from repository
        viewModelScope.launch {
            repository.getTotalCount().collect { count ->
                Log.d(TAG, "getTotalCount: $count")
                totalRecords = count
            }
        }
    }

    /**
     * This initializer runs after the init block. A count collected synchronously during init is
     * reset to 0 here.
     */
    private var totalRecords = 0

    /**
     * Load paginated records
     * @param page Zero-based page index
     */
    private fun loadRecords(page: Int) {
        // A call made while a load is in progress is dropped, not queued.
        if (_loading.value != true) {
            _loading.value = true
            try {
                val newRecords = repository.getRecords(page)
                // Page 0 replaces the list, and any other page appends to what is already shown.
                _records.value = if (page == 0) {
                    newRecords  // First page replaces entire list
                } else {
                    _records.value.orEmpty() + newRecords  // Append to existing data
                }
                // The next page index follows the page just loaded. For example, loading page 2
                // sets currentPage to 3.
                currentPage = page + 1  // Increment page index
                Log.d(TAG, "Loaded page $page: ${newRecords.size} items")
            } catch (e: Exception) {
                // The error is never cleared here. A later successful load leaves the previous
                // message in place.
                _error.value = "Load failed: ${e.message}"  // Error handling
            } finally {
                _loading.value = false
            }
        }
    }

    /**
     * Refresh data from repository
     */
    fun refreshData() {
        viewModelScope.launch {
            // Only triggers a fetch. Results reach the UI through the collectors set up in
            // setupDataObservers.
            repository.getAllMessage()
        }
    }

    /**
     * Load the next page if more data is available
     */
    fun loadMoreData() {
        if (hasMoreData()) {
            loadRecords(currentPage)
        }
    }

    /**
     * Load initial data page
     * Resets pagination state and loads first page
     */
    fun loadInitialData() {
        // Resetting to 0 also re-enables the first-page reload when new messages are collected.
        currentPage = 0  // Reset pagination state
        loadRecords(0)    // Load first page from repository
    }

    /**
     * Check if there are more items to load
     * @return True if current records count < total available records
     */
    fun hasMoreData(): Boolean {
        // The elvis operator binds tighter than <, so a null list counts as size 0. This stays
        // false until a positive total count arrives.
        return _records.value?.size ?: 0 < totalRecords
    }

}
