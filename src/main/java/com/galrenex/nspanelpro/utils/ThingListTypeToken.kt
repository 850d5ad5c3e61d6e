/*
 * Gson TypeToken that captures Map<String, Any> for parsing a thing list.
 */
package com.galrenex.nspanelpro.utils

import com.google.gson.reflect.TypeToken

class ThingListTypeToken : TypeToken<Map<String, Any>>()
