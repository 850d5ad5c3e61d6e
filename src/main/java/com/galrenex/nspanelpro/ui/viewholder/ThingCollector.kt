/*
 * Collects a nullable DeviceEntity flow for one grid cell, holding the cell's placement, type and
 * payload so the block can draw the device.
 */
package com.galrenex.nspanelpro.ui.viewholder

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.model.Payload
import com.galrenex.nspanelpro.config.GridConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector

/**
 * 用于确保从数据库加载的设备 UI 渲染只执行一次的收集器。
 * 一旦收集到第一个非空的 [DeviceEntity]，它会渲染设备并立即取消所属的协程作用域，
 * 终止后续的数据流监听。
 */
private class ThingCollector(
        private val thingId: String,
        private val scope: CoroutineScope,
        private val holder: MainViewHolder,
        private val screenType: GridConfig.ScreenType,
        private val rowSpan: Int,
        private val colSpan: Int,
        private val isClassic: Boolean,
        private val row: Int,
        private val column: Int,
        private val type: String,
        private val payload: Payload,
        // renderThing 内部的渲染块，接收者为 holder
        private val block: suspend MainViewHolder.(
                GridConfig.ScreenType, Int, Int, Boolean, Int, Int, String, Payload, DeviceEntity, Boolean
        ) -> Unit
) : FlowCollector<DeviceEntity?> {
    override suspend fun emit(value: DeviceEntity?) {
        // A null value is skipped, so collection keeps waiting for a device.
        if (value == null) return
        Logger.i("MainViewHolder", "数据库插入设备 $thingId，结束监听")
        // Passes the stored fields in the block's parameter order, plus false as the final flag.
        holder.block(screenType, rowSpan, colSpan, isClassic, row, column, type, payload, value, false)
        // Runs only after the block returns, so if the block throws the scope stays active.
        scope.cancel()
    }
}
