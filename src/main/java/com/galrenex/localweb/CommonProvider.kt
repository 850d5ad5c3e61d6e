package com.galrenex.localweb

interface CommonProvider {
    // 统一获取 多插座outlet默认名称 的入口
    fun getMultiOutletDefaultNames(uiid: Int): Map<Int, String>?
}
