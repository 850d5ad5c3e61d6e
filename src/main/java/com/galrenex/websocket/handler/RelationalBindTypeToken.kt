/*
 * Gson TypeToken capturing List<String>, so Gson can deserialize a JSON string array.
 */
package com.galrenex.websocket.handler

import com.google.gson.reflect.TypeToken

internal class RelationalBindTypeToken : TypeToken<List<String>>()
