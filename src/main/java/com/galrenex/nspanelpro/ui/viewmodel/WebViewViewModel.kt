/*
 * Holds the web view screen's state as LiveData: the URL to show, whether the navigation bar is
 * visible, input focus and orientation. loadUrl normalizes typed text before publishing it, while
 * onPageStarted publishes the page's URL unchanged. Focus changes also bring the navigation bar
 * back.
 */
package com.galrenex.nspanelpro.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import java.net.URLEncoder

class WebViewViewModel : ViewModel() {
    // 当前URL
    val _currentUrl = MutableLiveData<String>()
    val currentUrl: LiveData<String> = _currentUrl

    // 导航栏显示状态 - 默认显示
    private val _shouldShowNavigationBar = MutableLiveData<Boolean>(true)
    val shouldShowNavigationBar: LiveData<Boolean> = _shouldShowNavigationBar

    // 输入框焦点状态
    val isInputFocused = MutableLiveData<Boolean>(false)

    // 横竖屏状态
    val isLandscapeMode = MutableLiveData<Boolean>(false)

    // 加载URL
    fun loadUrl(url: String) {
        _currentUrl.value = formatUrl(url)
    }

    // 导航操作 - 显示导航栏
    fun onNavigationAction() {
        _shouldShowNavigationBar.value = true
    }

    // 输入框焦点变化
    fun onInputFocusChanged(hasFocus: Boolean) {
        isInputFocused.value = hasFocus;
        onNavigationAction();
    }

    // 更新当前URL
    fun onPageStarted(url: String?) {
        url?.let {
            _currentUrl.value = url
        }
    }

    // 横竖屏状态变化回调
    fun onOrientationChanged(isLandscape: Boolean) {
        isLandscapeMode.value = isLandscape
    }

    // 隐藏导航栏
    fun hideNavigationBar() {
        // Returns early when the bar is already hidden, because LiveData notifies observers on
        // every assignment, even of the same value.
        if (_shouldShowNavigationBar.value == false) return
        _shouldShowNavigationBar.value = false
    }

    // URL格式化
    private fun formatUrl(url: String): String {
        return when {
            url.matches(Regex("^(http|https)://.*")) -> url
            url.contains('.') -> "https://$url"
            else -> "https://www.google.com/search?q=${URLEncoder.encode(url, "UTF-8")}"
        }
    }

    override fun onCleared() {
        super.onCleared()
    }
}
