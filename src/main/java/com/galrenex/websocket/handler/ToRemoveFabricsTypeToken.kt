/*
 * Gson TypeToken capturing List<String>, so a JSON array becomes a string list.
 */
package com.galrenex.websocket.handler

import com.google.gson.reflect.TypeToken

internal class ToRemoveFabricsTypeToken : TypeToken<List<String>>()
