package com.galrenex.common.protocol.api

/**
 * Declares no properties, so an instance carries nothing beyond its type.
 */
class MonthlyData
