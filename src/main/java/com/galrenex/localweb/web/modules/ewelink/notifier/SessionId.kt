package com.galrenex.localweb.web.modules.ewelink.notifier

/**
 * A plain alias, so any String is accepted wherever a SessionId is expected.
 */
typealias SessionId = String
