package com.galrenex.common.manager.binding_relation

/**
 * 绑定关系中设备被删除的类型。
 *
 * [SourceRemoved]：source 中的设备被删除
 * [RelationRemoved]：绑定关系被删除
 */
enum class DeviceDeletionKind {
    SourceRemoved,
    RelationRemoved,
}
