/*
 * Holds a log tag private to this file, so it cannot clash.
 */
package com.galrenex.localweb.web.modules.ewelink.api

private const val TAG = "AuthRTAndATRequest"
