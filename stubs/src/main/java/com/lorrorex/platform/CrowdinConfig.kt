// Stands in for the Crowdin over-the-air translation SDK's configuration.
package com.lorrorex.platform

class CrowdinConfig private constructor(
    private val distributionHash: String,
    private val updateInterval: Long,
) {
    class Builder {
        private var distributionHash = ""
        private var updateInterval = 0L

        fun withDistributionHash(distributionHash: String) = apply { this.distributionHash = distributionHash }

        fun withUpdateInterval(updateInterval: Long) = apply { this.updateInterval = updateInterval }

        /**
         * Unlike Crowdin, allows an empty hash.
         */
        fun build() = CrowdinConfig(distributionHash, updateInterval)
    }
}
