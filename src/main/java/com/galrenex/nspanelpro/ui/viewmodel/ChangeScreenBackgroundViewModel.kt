/*
 * Supplies the screen background picker with the built-in themes plus an optional custom one,
 * tracks the selected slide, and saves the choice. loadThemeData builds the built-in list, then
 * collects the custom image source from ScreenBackgroundManager. Each image adds or replaces the
 * custom entry and re-derives the selected index from the stored theme key. saveTheme writes the
 * selected key back and raises navigateBack, which the UI clears by calling
 * onNavigateBackComplete.
 */
package com.galrenex.nspanelpro.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.screenbackground.THEME_KEY
import com.galrenex.nspanelpro.ui.common.ScreenBackgroundManager
import com.veltaFen.R
import kotlinx.coroutines.launch

class ChangeScreenBackgroundViewModel(application: Application) : AndroidViewModel(application) {
    internal val TAG = "ChangeScreenBackgroundViewModel"

    // 定义数据类
    data class PicItem(
        val key: THEME_KEY,
        val name: String,
        val desc: String,
        val img: Any
    )

    // LiveData 用于主题数据
    internal val _picData = MutableLiveData<List<PicItem>>()
    val picData: LiveData<List<PicItem>> = _picData

    // LiveData 用于记录当前选中的幻灯片索引
    internal val _activeSlide = MutableLiveData<Int?>(0)
    val activeSlide: LiveData<Int?> = _activeSlide

    // 返回上一页的事件
    private val _navigateBack = MutableLiveData<Boolean>()
    val navigateBack: LiveData<Boolean> = _navigateBack

    init {
        loadThemeData()
    }

    fun loadThemeData() {
        val list = mutableListOf<PicItem>()
        list.addAll(getThemePicData())
        _picData.value = list
        // 初始化选中项
        _activeSlide.value = _picData.value?.indexOfFirst { it.key == ScreenBackgroundManager.screenThemeKey.value }

        // The collector keeps changing the same list object built above, so later emissions
        // replace the custom entry in place rather than adding another.
        viewModelScope.launch {
            ScreenBackgroundManager.diyImageSource.collect {
                Logger.d(TAG, "加载 diyImageSource: ${it == null}")
                // A null image leaves the list and selection untouched, so no custom entry appears
                // until an image exists.
                if (it == null) return@collect
                val diyThemeItem = list.firstOrNull {
                    it.key == THEME_KEY.SCREEN_THEME_DIY
                }
                if (diyThemeItem == null) {
                    // Appended after the eight built-in themes, so on first addition its index is
                    // 8.
                    list.add(
                        PicItem(
                            key = THEME_KEY.SCREEN_THEME_DIY,
                            name = getApplication<Application>().getString(R.string.CUSTOM_THEME_TITLE),
                            desc = getApplication<Application>().getString(R.string.CUSTOM_THEME_DESC),
                            img = it
                        )
                    )
                } else {
                    val index = list.indexOf(diyThemeItem)
                    // The data class copy keeps key, name and desc and swaps only the image.
                    list[index] = diyThemeItem.copy(img = it)
                }
                // Assigning the same list instance again still notifies LiveData observers.
                _picData.value = list
                val themeKey = ScreenBackgroundManager.screenThemeKey.value
                // Recomputed because the stored key may now point at the newly added custom entry.
                _activeSlide.value = list.indexOfFirst { it.key == themeKey }
            }
        }
    }

    /**
     * 更新当前激活的幻灯片
     *
     * @param index 幻灯片索引
     */
    fun updateActiveSlide(index: Int) {
        // Stores the index as given; saveTheme uses getOrNull, so an out-of-range value leads to
        // no save.
        _activeSlide.value = index
    }

    /**
     * 确认选择主题
     */
    fun saveTheme() {
        // An empty selection returns early. An index of -1 or an index past the end gives null,
        // so nothing is saved.
        val selectedItem = picData.value?.getOrNull(activeSlide.value ?: return)
        selectedItem?.let {
            ScreenBackgroundManager.setScreenThemeKey(it.key)
            _navigateBack.value = true
        }
    }

    /**
     * 返回上一页事件处理完成
     */
    fun onNavigateBackComplete() {
        // Reset so that an observer attaching later does not navigate again on a stale true value.
        _navigateBack.value = false
    }

    /**
     * 获取所有屏幕主题数据
     *
     * @return 包含所有主题信息的 PicItem 列表
     */
    private fun getThemePicData(): List<PicItem> {
        // The order here fixes the slide indices: weather is 0, system 1, aurora 7.
        val list = listOf(
            PicItem(
                key = THEME_KEY.SCREEN_THEME_WEATHER,
                name = getApplication<Application>().getString(R.string.SCREEN_THEME_WEATHER_TITLE),
                desc = getApplication<Application>().getString(R.string.SCREEN_THEME_WEATHER_DESC),
                img = R.drawable.dynamic_weather
            ),
            PicItem(
                key = THEME_KEY.SCREEN_THEME_SYSTEM,
                name = getApplication<Application>().getString(R.string.SCREEN_THEME_SYSTEM_TITLE),
                desc = getApplication<Application>().getString(R.string.SCREEN_THEME_SYSTEM_DESC),
                img = R.drawable.system
            ),
            PicItem(
                key = THEME_KEY.SCREEN_THEME_VERNAL,
                name = getApplication<Application>().getString(R.string.SCREEN_THEME_VERNAL),
                desc = "",
                img = R.drawable.spring
            ),
            PicItem(
                key = THEME_KEY.SCREEN_THEME_SUMMERY,
                name = getApplication<Application>().getString(R.string.SCREEN_THEME_SUMMERY),
                desc = "",
                img = R.drawable.summer
            ),
            PicItem(
                key = THEME_KEY.SCREEN_THEME_AUTUMNAL,
                name = getApplication<Application>().getString(R.string.SCREEN_THEME_AUTUMNAL),
                desc = "",
                img = R.drawable.autumn
            ),
            PicItem(
                key = THEME_KEY.SCREEN_THEME_WINTRY,
                name = getApplication<Application>().getString(R.string.SCREEN_THEME_WINTRY),
                desc = "",
                img = R.drawable.winter
            ),
            PicItem(
                key = THEME_KEY.SCREEN_THEME_SEA,
                name = getApplication<Application>().getString(R.string.SCREEN_THEME_SEA),
                desc = "",
                img = R.drawable.seaside
            ),
            PicItem(
                key = THEME_KEY.SCREEN_THEME_AURORA,
                name = getApplication<Application>().getString(R.string.SCREEN_THEME_AURORA),
                desc = "",
                img = R.drawable.aurora
            )
        )
        return list
    }
}
