/*
 * Sets this file's JVM class name and holds a private log tag constant.
 */
@file:JvmName("LocalWebCommonProviderKt")

package com.galrenex.nspanelpro.ui.manager.ui_delegate

private const val TAG = "LocalWebCommonProvider"
