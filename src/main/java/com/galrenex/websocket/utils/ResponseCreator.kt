/*
 * Declares an empty class with an empty companion object and no members.
 */
package com.galrenex.websocket.utils

class ResponseCreator {
    companion object
}
