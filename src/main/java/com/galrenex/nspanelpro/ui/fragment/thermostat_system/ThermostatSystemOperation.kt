/*
 * Gives fragments and activities one way to run a suspending thermostat call with shared error
 * handling. Each call launches a coroutine in a lifecycle scope, runs the operation, then calls
 * onSuccess. Any exception other than cancellation is logged, passed to onFailure and shown as an
 * error toast.
 */
package com.galrenex.nspanelpro.ui.fragment.thermostat_system

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.log.Logger
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.veltaFen.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Launch thermostat operation with common error handling.
 */
fun Fragment.launchThermostatOperation(
    onSuccess: () -> Unit = {},
    onFailure: (Exception) -> Unit = {},
    operation: suspend () -> Unit
) {
    val logTag = this::class.java.simpleName
    // Uses the view's lifecycle, so the work is cancelled when the fragment's view is destroyed.
    viewLifecycleOwner.lifecycleScope.launch {
        try {
            operation()
            // Inside the try, so an exception thrown by onSuccess is also handled as a failure.
            onSuccess()
        } catch (e: CancellationException) {
            // Rethrown so cancellation ends the coroutine instead of being reported as a failed
            // operation.
            throw e
        } catch (e: Exception) {
            Logger.e(logTag!!, "Thermostat operation failed", e)
            onFailure(e)
            // Context is null once the fragment is detached; the toast is then skipped, but
            // logging and onFailure have already run.
            context?.let {
                GlobalToasty.getInstance(it).showError(it.getString(R.string.OPERATE_FAILED))
            }
        }
    }
}

/**
 * Launch thermostat operation with common error handling.
 */
fun ComponentActivity.launchThermostatOperation(
    onSuccess: () -> Unit = {},
    onFailure: (Exception) -> Unit = {},
    operation: suspend () -> Unit
) {
    val logTag = this::class.java.simpleName
    lifecycleScope.launch {
        try {
            operation()
            onSuccess()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.e(logTag!!, "Thermostat operation failed", e)
            onFailure(e)
            // The activity serves as its own context, so no null check is needed here.
            GlobalToasty.getInstance(this@launchThermostatOperation)
                .showError(this@launchThermostatOperation.getString(R.string.OPERATE_FAILED))
        }
    }
}
