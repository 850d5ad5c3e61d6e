/*
 * Copies the stored CPU and memory usage into the fragment's seek bars and percent labels, then
 * recolours both bars and logs the values; both info objects must already be set.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import com.galrenex.common.log.Logger

suspend fun refreshUsageProgress(fragment: AboutSettingFragment) {
    fragment.apply {
        cpuSeekBar.progress = systemCpuInfo!!.appCpuUsed.toInt()
        // Reading the progress back means the label shows the value after the seek bar has clamped
        // it to its range.
        aboutCpuPercentTextView.text = "${cpuSeekBar.progress}%"
        memorySeekBar.progress = (systemMemoryInfo!!.appUsed / systemMemoryInfo!!.systemTotal * 100).toInt()
        aboutMemoryPercentTextView.text = "${memorySeekBar.progress}%"

        updatePressColor(cpuSeekBar.progress, cpuSeekBar)
        updatePressColor(memorySeekBar.progress, memorySeekBar)
        Logger.i("AboutSettingFragment", "刷新数据 ==> CpuInfo=$systemCpuInfo, systemMemoryInfo=$systemMemoryInfo")
    }
}
