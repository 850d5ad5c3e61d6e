/*
 * Async operation state: Loading, Success with data, Error with message and optional cause, or
 * Idle.
 */
package com.galrenex.nspanelpro.ui.viewmodel

/**
 * UI状态管理类 - 用于管理各种异步操作的状态
 */
sealed class UiState<out T> {
    object Loading : UiState<Nothing>()
    data class Success<T>(val data: T) : UiState<T>()
    data class Error(val message: String, val throwable: Throwable? = null) : UiState<Nothing>()
    object Idle : UiState<Nothing>()
}
