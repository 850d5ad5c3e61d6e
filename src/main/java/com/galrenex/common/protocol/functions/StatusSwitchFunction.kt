/*
 * Combines SwitchFunction and InfoShowCardFunction into one interface without adding members.
 */
package com.galrenex.common.protocol.functions

interface StatusSwitchFunction : SwitchFunction, InfoShowCardFunction
