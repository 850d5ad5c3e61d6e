/*
 * Pairs a nullable timestamp with a non-null list of cached screen strings.
 */
package com.galrenex.common.gateway.model

data class SplitScreenListReport(val splitReportTimestamp: Long?, val screenListCache: List<String>)
