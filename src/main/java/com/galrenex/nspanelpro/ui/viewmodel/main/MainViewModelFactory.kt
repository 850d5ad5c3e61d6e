package com.galrenex.nspanelpro.ui.viewmodel.main

import androidx.lifecycle.lifecycleScope
import com.galrenex.nspanelpro.ui.activity.MainActivity

/**
 * The home screen's view models, made once per MainActivity and shared by the grid holders; each
 * keeps its flows alive in the activity's lifecycle scope.
 */
class MainViewModelFactory(activity: MainActivity) {
    /**
     * lifecycleScope is cancelled with the activity, which stops every Eagerly flow these view
     * models hold.
     */
    private val scope = activity.lifecycleScope
    /**
     * The application context, so no view model keeps the activity.
     */
    private val context = activity.applicationContext

    /**
     * Each view model is created on first access and then reused for the activity's lifetime.
     */
    val themeViewModel by lazy { ThemeViewModel(scope) }
    val humitureViewModel by lazy { HumitureViewModel(context, scope) }
    val navigatorViewModel by lazy { NavigatorViewModel(scope) }
    val weatherViewModel by lazy { WeatherViewModel(context, scope) }
    val websiteViewModel by lazy { WebsiteViewModel(context, scope) }
    val securityViewModel by lazy { SecurityViewModel(scope) }
    val webshortcutViewModel by lazy { WebshortcutViewModel(scope) }
}
