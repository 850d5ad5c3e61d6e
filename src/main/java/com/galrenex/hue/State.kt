/*
 * Holds one light's reported state as an immutable value with field-wise equality and copy.
 */
package com.galrenex.hue

data class State(
    val on: Boolean,
    val bri: Int,
    val hue: Int,
    val sat: Int,
    val effect: String,
    val xy: List<Float>,
    val ct: Int,
    val alert: String,
    val colormode: String,
    val mode: String,
    val reachable: Boolean
)
