package com.galrenex.common.protocol.functions

import com.galrenex.common.model.Humiture
import kotlinx.coroutines.flow.Flow

/**
 * 首页温湿度接口
 * */
interface HomeHumitureFunction {
    /**
     * 获取操作温湿度
     * */
    fun getHumitureFlow(thingID: String): Flow<Humiture?>
}
