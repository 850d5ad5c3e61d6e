/*
 * Reports a failed TRV boost operation as an IllegalStateException.
 */
package com.galrenex.common.service_manager

/**
 * The message is fixed, so details come only from cause.
 */
class ThermostatTrvBoostOperationException(cause: Throwable) :
    IllegalStateException("TRV boost operation failed", cause)
