package com.galrenex.localweb.web.modules.sys.collection

/**
 * Like Pair and Triple but with a fourth value; equality and copy cover all four.
 */
data class Quad<A, B, C, D>(val first: A, val second: B, val third: C, val fourth: D)
