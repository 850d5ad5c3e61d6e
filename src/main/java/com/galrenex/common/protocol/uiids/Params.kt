package com.galrenex.common.protocol.uiids

/**
 * Alias only: values may be null and of any type.
 */
typealias Params = Map<String, Any?>
