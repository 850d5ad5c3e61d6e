package com.galrenex.common.protocol.functions

/**
 * 舒适度定义接口
 * */
interface ComfortColorFunction {
    /**
     * 舒适度对应的颜色列表
     * */
    fun getComfortLevelColor(): Map<String, String>
}
