/*
 * Binding states with integer codes 0 to 3: unbound, bound, binding lost, and rebound after a
 * reconnect.
 */
package com.galrenex.common.manager.binding_relation

enum class BindStatus(val value: Int) {
    /**
     * 解绑
     */
    Unbound(0),

    /**
     * 绑定
     */
    Bound(1),

    /**
     * 丢失绑定
     */
    LoseBound(2),

    /**
     * 重连后，重新绑定
     */
    Reconnect(3),
}
