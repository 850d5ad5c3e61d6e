/*
 * Gives each key press kind a fixed integer id from 0 to 3.
 */
package com.galrenex.common.model

enum class SingleKeyType(val id: Int) {
    CLICK(0),
    DOUBLE_CLICK(1),
    LONG_PRESS(2),
    TRIPLE_PRESS(3)
}
