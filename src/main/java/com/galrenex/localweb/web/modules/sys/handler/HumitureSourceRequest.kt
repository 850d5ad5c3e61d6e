/*
 * Holds the nullable device id that toHumitureSourceRequest reads from JSON.
 */
package com.galrenex.localweb.web.modules.sys.handler

internal data class HumitureSourceRequest(val deviceid: String?)
