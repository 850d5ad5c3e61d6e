/*
 * Extends BaseProtocol and forwards every MultiSwitchFunction member to a MultiSwitchDelegate that
 * each instance creates with 2.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.protocol.delegate.MultiSwitchDelegate
import com.galrenex.common.protocol.functions.MultiSwitchFunction

class UIID275Protocol : BaseProtocol(), MultiSwitchFunction by MultiSwitchDelegate(2)
