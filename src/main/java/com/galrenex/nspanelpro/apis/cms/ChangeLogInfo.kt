/*
 * Holds one changelog entry's version and text, as parsed from the CMS response.
 */
package com.galrenex.nspanelpro.apis.cms

data class ChangeLogInfo(
    val version: String,
    val content: String,
)
