package com.galrenex.localscene.config

/**
 * 范围键配置
 *
 * 这些是设备类型中包含范围判断逻辑的键名，支持 Min/Max 后缀
 *
 * 作用：
 * - 定义 Min/Max 后缀，确定范围判断的键
 */
val rangeKeys = listOf(
    // 温度范围比较
    "temperatureMin",
    "temperatureMax",

    // 湿度范围比较
    "humidityMin",
    "humidityMax",

    // 窗帘比较
    "setcloseMin",
    "setcloseMax",

    // 亮度范围比较
    "brightnessMin",
    "brightnessMax",

    // 电功率比较
    "powerMin",
    "powerMax",

    // 当天的用电量比较
    "dayKwhMin",

    // 当月的用电量比较
    "monthKwhMin",

    // 实测温度比较
    "temperatureFMin",
    "temperatureFMax",

    // 当月用电量比较
    "monthKwhMin",

    // 室外气压比较
    "pressureMMax",
    "pressureMMin",

    // 实时气压比较
    "pressureMax",
    "pressureMin",

    // 面板光亮度比较
    "illuminationMin",
    "illuminationMax",

    // 当天实时花费比较
    "costDayMin",
    "costDayMax",

    // 当月实时花费比较
    "costMonthMin",
    "costMonthMax",

    // 实时电压比较
    "voltageMin",
    "voltageMax",

    // 风速传感比较
    "windSpeedMin",
    "windSpeedMax",

    // 紫外线比较
    "uvMin",
    "uvMax",

    // 当前烟雾比较
    "smokeValueMin",
    "smokeValueMax",

    // 一氧化碳比较
    "coValueMin",
    "coValueMax",
)
