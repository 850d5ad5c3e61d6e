/*
 * Null-safe debug formatters for camera command and response objects: a null receiver yields null,
 * and otherwise array fields are expanded element by element with joinToString.
 */
package com.galrenex.nspanelpro.utils

import com.ixrelor.ipcam.lib.control.CMD_Head
import com.ixrelor.ipcam.lib.control.P2p_Action_Response
import com.ixrelor.ipcam.lib.control.Ret_Cmd

fun CMD_Head?.toDetailsString(): String? {
  if (this == null) return null
  return "CMD_Head(did=$did, cmdtype=${cmdtype}, cmdparam=$cmdparam, cmdbuf=${cmdbuf.joinToString(prefix = "[", postfix = "]")})"
}

fun P2p_Action_Response?.toDetailsString(): String? {
  if (this == null) return null
  // The nested ret_CmdIn goes through the Ret_Cmd formatter below, so when it is null the template
  // prints the text null.
  return "P2p_Action_Response(action_Type=$action_Type, did=$did, ret_Connect=$ret_Connect, cmd_type=$cmd_type, ret_CmdOut=$ret_CmdOut, ret_CmdIn=${ret_CmdIn.toDetailsString()}, ret_Video=$ret_Video"
}

fun Ret_Cmd?.toDetailsString(): String? {
  if (this == null) return null
  return "Ret_Cmd(ioCtrlType=${ioCtrlType.joinToString(prefix = "[", postfix = "]")}, data=${data.joinToString(prefix = "[", postfix = "]")}"
}
