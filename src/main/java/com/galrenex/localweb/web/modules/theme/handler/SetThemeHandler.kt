/*
 * Handles the set-theme WebSocket request: it parses the request data, stores the theme, and, when
 * layout items are supplied, replaces that theme's stored layout and compares old against new
 * device and scene IDs. Old device or scene entries missing from the new layout are appended back
 * when the panel repository reports them showable. The other dropped IDs are passed with the
 * merged list to associateUnlinkedLayoutItems. The theme, plus any layout keyed by the theme's
 * name, then goes to PendingReportManager, and an empty success is returned.
 */
package com.galrenex.localweb.web.modules.theme.handler

import com.galrenex.common.model.LayoutItem
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.repository.theme.ThemeRepository
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.PendingReportManager
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.theme.ThemeActions
import com.galrenex.localweb.web.modules.theme.protocol.toSetThemeRequest
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.dataObject
import com.galrenex.localweb.web.util.WsRequestException
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 换装消息的 WebSocket 消息处理器。
 *
 * 该处理器处理类型为 `theme.setTheme` 的请求，负责设置当前主题和布局信息。
 * 支持“带布局的换装”逻辑：
 * 1. 设置主题
 * 2. 更新布局信息
 * 3. 对比新旧布局的设备和场景差异
 * 4. 将差异部分关联到未关联的副屏
 */
class SetThemeHandler : BaseWsMessageHandler(ThemeActions.SET_THEME) {

    /**
     * 处理换装请求。
     *
     * @param context 消息上下文，包含请求 data 内容。
     * @return 处理结果，成功时返回空 data。
     */
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val rspAction = actionRsp
        val request = try {
            // A null data object and any parse error from toSetThemeRequest both end as
            // RequestParamException, which is rethrown below as a 10002 response carrying its
            // message.
            context.dataObject()?.toSetThemeRequest()
                ?: throw RequestParamException("缺少请求数据")
        } catch (ex: RequestParamException) {
            throw WsRequestException(
                WsHandleResult(10002, buildJsonObject { put("message", ex.message) }, rspAction)
            )
        }

        // 1. 设置主题
        ThemeRepository.theme = request.theme
        ThemeRepository.recordHasBeenSetTheme(true)

        // 如果有 layoutItems，处理带布局的换装逻辑
        request.layoutItems?.let { newLayoutItems ->
            // 2. 获取旧的布局信息
            val oldLayoutItems = ThemeRepository.getLayoutInfo(request.theme) ?: emptyList()

            // 3. 更新布局信息
            ThemeRepository.setLayoutInfo(request.theme, newLayoutItems)

            // 4. 对比布局差异并关联副屏
            val oldDeviceIds = oldLayoutItems.deviceIds()
            // These differences rely on the old layout having been read before setLayoutInfo
            // overwrote it; reading it afterwards would make both sides equal and remove nothing.
            val newDeviceIds = newLayoutItems.deviceIds()
            val oldSceneIds = oldLayoutItems.sceneIds()
            val newSceneIds = newLayoutItems.sceneIds()

            // 旧布局中有但新布局中没有的设备和场景
            val removedIds = (oldDeviceIds - newDeviceIds) + (oldSceneIds - newSceneIds)

            // 新布局中的全部设备和场景 ID
            val existingPayloadIds = newDeviceIds + newSceneIds

            // 旧布局中不在新布局里、但仍可在副屏展示的设备/场景条目
            val pendingChanges = oldLayoutItems.filter { item ->
                if (item.type != "device" && item.type != "scene") return@filter false
                // Example: old devices {a,b} and new devices {b,c} give removedIds {a}; if a is
                // showable, its item is kept here and idsToAssociate is empty, otherwise
                // idsToAssociate is [a].
                val id = item.payload?.id
                id != null &&
                        id !in existingPayloadIds &&
                        PannelsRepository.isShowablePannelsContainsItem(id)
            }

            // 上述保留条目的 payloadId
            val linkedPayloadIds = pendingChanges.mapNotNull { it.payload?.id }.toSet()

            // 找出需要关联的设备和场景 ID
            val idsToAssociate = (removedIds - linkedPayloadIds).toList()

            // Kept old items come after the new ones and are not part of the layout stored by
            // setLayoutInfo; only this merged list reaches associateUnlinkedLayoutItems.
            val updatedLayoutItems = newLayoutItems + pendingChanges
            associateUnlinkedLayoutItems(updatedLayoutItems, idsToAssociate)
        }

        // 5. 通过 PendingReportManager 回推端侧
        val messageForPending = mutableMapOf<String, Any>()
        messageForPending["theme"] = request.theme
        // The layout is keyed by the theme value rather than a fixed name and is left out when the
        // request has no layout items.
        request.layoutItems?.let { messageForPending[request.theme] = it }
        PendingReportManager.onWSReportHandle(messageForPending)

        return ok()
    }
}

// 提取设备和场景ID的辅助函数
private fun List<LayoutItem>.deviceIds(): Set<String> =
    this.filter { it.type == "device" }
        .mapNotNull { it.payload?.id }
        .toSet()

/**
 * Mirrors deviceIds for type "scene": items with a null payload or id are skipped, and repeated
 * IDs collapse into the set.
 */
private fun List<LayoutItem>.sceneIds(): Set<String> =
    this.filter { it.type == "scene" }
        .mapNotNull { it.payload?.id }
        .toSet()
