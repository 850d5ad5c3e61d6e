/*
 * Integer level codes rising from low (1) to high (3).
 */
package com.galrenex.nspanelpro.ui.details.light

object ModeType {

    /**
     * 低
     */
    const val LOW = 1

    /**
     * 中
     */
    const val MEDIUM = 2

    /**
     * 高
     */
    const val HIGH = 3
}
