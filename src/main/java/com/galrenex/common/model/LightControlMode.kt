/*
 * Names three light control modes: Bright, Temperature and Color.
 */
package com.galrenex.common.model

enum class LightControlMode {
    Bright,Temperature,Color
}
