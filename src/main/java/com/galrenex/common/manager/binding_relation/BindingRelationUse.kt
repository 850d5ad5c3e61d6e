package com.galrenex.common.manager.binding_relation

/**
 * 绑定关系类型
 *
 * value：绑定关系中 `use` 字段的取值，用于判断关系在业务上的用途
 */
enum class BindingRelationUse(val value: Int) {
    /** 温控器遥控信源 */
    ThermostatRemoteSource(1),

    /** 窗户检测 */
    WindowDetection(2),

    /** 温控器目标温度 */
    ThermostatTargetSetpoint(3)
}
