/*
 * Answers the get-security-history request. The body is parsed into paging and time-range
 * parameters: a missing end time becomes now, and a missing start time becomes 60 days before the
 * end. SecurityRepository then returns one page of records plus the total count, which are sent
 * back as a JSON array with paging fields. A missing or invalid body ends in a WsRequestException
 * with code 10002. Any exception from the query or from building the response becomes fail(80001).
 */
package com.galrenex.localweb.web.modules.security.handler

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.security.SecurityRepository
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.security.SecurityActions
import com.galrenex.localweb.web.modules.security.protocol.toGetSecurityHistoryRequest
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.WsRequestException
import com.galrenex.localweb.web.util.dataObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.math.ceil

class GetSecurityHistoryHandler(
    private val context: Context
) : BaseWsMessageHandler(SecurityActions.GET_SECURITY_HISTORY) {

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        // Only a RequestParamException, including the one thrown here for an absent data object,
        // is turned into a WsRequestException. Its result carries code 10002, the exception
        // message and actionRsp. Any other failure is rethrown unchanged.
        val request = runCatching {
            context.dataObject()?.toGetSecurityHistoryRequest()
                ?: throw RequestParamException("缺少请求数据")
        }.getOrElse { e ->
            if (e is RequestParamException) {
                throw WsRequestException(
                    WsHandleResult(
                        10002,
                        buildJsonObject {
                            put("message", e.message)
                        },
                        actionRsp
                    )
                )
            }
            throw e
        }

        val timeRange = request.timeRange
        val endTime = timeRange.endTime ?: System.currentTimeMillis()
        // 未指定开始时间时默认查询最近 60 天
        val startTime = timeRange.startTime ?: (endTime - 60 * 24 * 60 * 60 * 1000L)
        return try {
            // this.context is the Android Context from the constructor; the plain name context
            // inside this method is the WsMessageContext parameter.
            val result =
                SecurityRepository.getSecurityHistory(
                    context = this.context,
                    pageNo = request.pageNo,
                    pageSize = request.pageSize,
                    startTime = startTime,
                    endTime = endTime,
                )
            val list = result.first
            val total = result.second
            // Rounds up so a partial last page counts: a total of 45 with pageSize 20 gives
            // ceil(2.25) = 3. A total of zero or less gives 0 pages.
            val totalPage = if (total <= 0) 0 else ceil(total.toDouble() / request.pageSize.toDouble()).toInt()
            val size = list.size
            Logger.d(
                TAG,
                "获取安防日志请求参数=${request},总共有${total}条数据,本次返回${size}条数据"
            )
            val historyList = buildJsonArray {
                list.forEach { item ->
                    add(
                        buildJsonObject {
                            put("defenceName", item.defenceName)
                            put("deviceName", item.deviceName)
                            put("deviceid", item.deviceid)
                            put("opsTime", item.opsTime)
                        }
                    )
                }
            }
            ok(
                buildJsonObject {
                    put("pageNo", request.pageNo)
                    put("pageSize", request.pageSize)
                    put("total", total)
                    put("totalPage", totalPage)
                    put("list", historyList)
                }
            )
        }catch (e: Exception){
            Logger.e(TAG,"获取安防历史日志失败：$e")
            fail(80001)
        }
    }

    companion object {
        private const val TAG = "SecurityModule"
    }
}
