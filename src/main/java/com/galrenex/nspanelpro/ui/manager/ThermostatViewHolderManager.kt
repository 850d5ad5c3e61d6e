package com.galrenex.nspanelpro.ui.manager

/**
 * Log tag for this file; nothing shown uses it.
 */
private const val TAG = "ThermostatViewHolderManager"
