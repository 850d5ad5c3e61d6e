package com.galrenex.nspanelpro.ui.details.electricity

/**
 * Tag used for this file's log output.
 */
private const val TAG = "ElectricityPowerBreakerActivity"
