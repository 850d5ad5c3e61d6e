/*
 * Declares an empty singleton object that holds no state or members.
 */
package com.galrenex.common.webrtc.utils

object CoverUtils
