/*
 * Emits its one fixed action into the view model's user-action flow on each invocation.
 */
package com.galrenex.nspanelpro.ui.viewmodel

internal class ThermostatActionSender(
    private val viewModel: ThermostatViewModel,
    private val action: ThermostatViewModel.ThermostatAction
) {
    suspend operator fun invoke() {
        viewModel._userActions.emit(action)
    }
}
