/*
 * Routes an HA LAN scan request to the shared HaMDNSManager, which is created for the given
 * lifecycle scope if needed.
 */
package com.galrenex.syncdevicestoha.mdns

import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import org.json.JSONObject

fun handleHAScanRequest(
    context: Context,
    params: JSONObject,
    lifecycleScope: LifecycleCoroutineScope
) {
    HaMDNSManager.getInstance(lifecycleScope).handleSearchHALan(context, params)
}
