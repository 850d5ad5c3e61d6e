/*
 * Holds a top-level log tag and a class with an empty companion.
 */
package com.galrenex.matterhub.config

const val MATTER_TAG = "MATTER_HUB"
class LoggerConfig {
    companion object
}
