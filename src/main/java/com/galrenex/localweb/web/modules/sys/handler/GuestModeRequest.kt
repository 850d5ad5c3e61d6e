/*
 * Holds the nullable enable flag that toGuestModeRequest reads from JSON.
 */
package com.galrenex.localweb.web.modules.sys.handler

data class GuestModeRequest(val enable: Boolean?)
