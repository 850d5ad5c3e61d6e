package com.galrenex.common.constants

object AppConstants {
    /**
     * Version of the Room database; the newest migration goes to 42.
     */
    const val DB_VERSION = 42
}
