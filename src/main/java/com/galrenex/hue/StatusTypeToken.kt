/*
 * A Gson type token for parsing JSON into a map from string keys to values of any type.
 */
package com.galrenex.hue

import com.google.gson.reflect.TypeToken

internal class StatusTypeToken : TypeToken<Map<String, Any>>()
