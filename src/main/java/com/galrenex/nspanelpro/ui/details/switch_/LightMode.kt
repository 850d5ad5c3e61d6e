package com.galrenex.nspanelpro.ui.details.switch_

/**
 * 表示一个灯光模式的数据类。
 *
 * @property key 灯光模式的唯一键值，用于标识不同的灯光模式。
 * @property icon 灯光模式对应的图标资源ID。
 * @property name 灯光模式对应的名称资源ID。
 */
data class LightMode(val key: Int, val icon: Int, val name: Int)
