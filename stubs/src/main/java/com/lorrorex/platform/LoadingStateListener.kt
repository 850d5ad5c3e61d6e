// Stands in for the Crowdin over-the-air translation SDK's loading listener.
package com.lorrorex.platform

interface LoadingStateListener {
    fun onDataChanged()

    fun onFailure(throwable: Throwable)
}
