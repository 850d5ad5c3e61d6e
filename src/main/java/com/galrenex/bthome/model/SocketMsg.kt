/*
 * Sealed root of the socket messages, which lets SocketHandler's when cover every subtype without
 * an else branch.
 */
package com.galrenex.bthome.model

sealed class SocketMsg
