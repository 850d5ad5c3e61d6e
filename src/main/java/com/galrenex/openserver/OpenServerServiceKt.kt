/*
 * Log tag shared by this package's logging calls.
 */
@file:JvmName("OpenServerServiceKt")

package com.galrenex.openserver

val TAG = "OpenServer"
