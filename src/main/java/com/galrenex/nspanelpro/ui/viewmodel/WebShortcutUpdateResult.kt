package com.galrenex.nspanelpro.ui.viewmodel

import com.galrenex.common.repository.web_shortcut.WebShortcutInfo
import com.galrenex.common.repository.web_shortcut.WebShortcutRepository

import org.json.JSONObject

/**
 * 处理网址列表更新结果
 *
 * @param res 服务器返回的结果
 * @param newList 需要设置的新网址列表
 * @param onSuccess 成功回调
 * @param onFailure 失败回调
 */
fun handleWebShortcutUpdateResult(
    res: JSONObject?,
    newList: List<WebShortcutInfo>,
    onSuccess: () -> Unit,
    onFailure: () -> Unit,
) {
    // A null response counts as failure. If the "error" key is missing, get throws instead of
    // calling onFailure.
    if (res?.get("error") == 0) {
        // 更新仓库中的网址列表
        WebShortcutRepository.setWebShortcutList(newList)
        // The repository is updated before onSuccess runs, so the callback sees the new list.
        onSuccess()
    } else {
        onFailure()
    }
}
