/*
 * Calls the holder's suspending bind; the theme and display pair serves only as the trigger.
 */
package com.galrenex.nspanelpro.ui.viewholder

import com.galrenex.common.setting_config.data.LocalDisplayInfo
import com.galrenex.nspanelpro.ui.viewmodel.main.ThemeViewModel

private suspend fun MainViewHolder.rebindOnCollect(info: Pair<ThemeViewModel.ThemeLayoutInfo, LocalDisplayInfo>) {
    bind()
}
