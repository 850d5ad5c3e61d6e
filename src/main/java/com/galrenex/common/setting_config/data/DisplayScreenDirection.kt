/*
 * Gives each screen direction an integer code: horizontal 0, vertical 1.
 */
package com.galrenex.common.setting_config.data

enum class DisplayScreenDirection(val value: Int) {
    HORIZONTAL_SCREEN(0), VERTICAL_SCREEN(1)
}
