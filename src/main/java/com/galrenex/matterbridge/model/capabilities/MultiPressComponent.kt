/*
 * Six required String fields, key1 through key6, in one value.
 */
package com.galrenex.matterbridge.model.capabilities

data class MultiPressComponent(
    val key1: String,
    val key2: String,
    val key3: String,
    val key4: String,
    val key5: String,
    val key6: String
)
