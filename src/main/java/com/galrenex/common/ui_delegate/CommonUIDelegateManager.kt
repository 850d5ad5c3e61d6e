package com.galrenex.common.ui_delegate

/**
 * Common UI Delegate Manager
 *
 * This class manages the UI delegate instance that provides common UI methods
 * across different modules.
 */
object CommonUIDelegateManager {
    /**
     * Holds one process-wide implementation; null until a module assigns it, so callers must
     * handle the null case.
     */
    private var delegate: ICommonUIDelegate? = null

    fun getDelegate(): ICommonUIDelegate? = delegate

    fun setDelegate(delegate: ICommonUIDelegate?) {
        this.delegate = delegate
    }
}
