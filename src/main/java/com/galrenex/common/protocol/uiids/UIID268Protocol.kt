/*
 * Extends BaseProtocol and forwards every MultiSwitchFunction member to its own
 * MultiSwitchDelegate, created with 1 for each instance.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.protocol.delegate.MultiSwitchDelegate
import com.galrenex.common.protocol.functions.MultiSwitchFunction

class UIID268Protocol : BaseProtocol(), MultiSwitchFunction by MultiSwitchDelegate(1)
