/*
 * Removes every "/#" sequence from a string, wherever it occurs.
 */
package com.galrenex.synchatomatter.utils

fun String.replaceWildcard(): String {
    //可以优化， /#后面也有可能是 /
    return this.replace("/#", "")
}
