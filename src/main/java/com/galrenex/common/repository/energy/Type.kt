/*
 * Enum whose entries W, M and R each carry a lowercase string value.
 */
package com.galrenex.common.repository.energy

enum class Type(val value: String) {
    W("w"),
    M("m"),
    R("r")
}
