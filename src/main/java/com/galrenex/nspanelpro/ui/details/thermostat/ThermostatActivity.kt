/*
 * Hosts the thermostat detail screen by placing a TRV fragment in the layout's container.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.veltaFen.R

class ThermostatActivity : BaseDetailActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The content view is set before the base onCreate runs.
        setContentView(R.layout.activity_detail_fragment)
        super.onCreate(savedInstanceState)
        // Uses the base activity's deviceId and uiid; replace swaps out any fragment in the
        // container.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, TRVFragment.newInstance(deviceId, uiid, false) as Fragment)
            .commit()
    }

    companion object {
        private const val TAG = "ThermostatActivity"
    }
}
