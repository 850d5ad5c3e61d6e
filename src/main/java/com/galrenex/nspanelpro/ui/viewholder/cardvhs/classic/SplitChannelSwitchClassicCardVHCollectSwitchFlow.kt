package com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem

import kotlinx.coroutines.flow.collectLatest

/**
 * 收集开关流变化
 * @param onlineStatus 在线状态
 * @param card 卡片项
 */
internal suspend fun SplitChannelSwitchClassicCardVH.collectSwitchFlow(
    onlineStatus: DeviceStatusManager.OnlineStatus,
    card: CardItem
) {

    // 1. 检查委托对象是否存在，避免NullPointerException
    mSwitchDelegate?.let { delegate ->
        // 2. 调用 getSwitchFlow 获取开关流
        delegate.getSwitchFlow(onlineStatus, card.id)
            // 3. 使用安全调用 `?.` 连接到下一个操作。如果 getSwitchFlow 返回 null，后续代码将被跳过。
            ?.collectLatest { switchValues ->
                Logger.d("SplitChannelSwitchCardVH", "${card.name} 开关状态变化: ${switchValues}")
                // 通道号从 1 开始，转换为从 0 开始的索引
                updateSwitchBgColor(switchValues,card.channel.toInt()-1)
            }
    }
}
