/*
 * Holds a list of days with optional from and to bounds.
 */
package com.galrenex.common.db.entity

data class EffectSection(val days: List<Double>, val from: String?, val to: String?)
