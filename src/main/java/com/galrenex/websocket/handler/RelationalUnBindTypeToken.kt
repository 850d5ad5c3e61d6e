/*
 * Gson TypeToken subclass that preserves the generic type List<String> for deserialization.
 */
package com.galrenex.websocket.handler

import com.google.gson.reflect.TypeToken

internal class RelationalUnBindTypeToken : TypeToken<List<String>>()
