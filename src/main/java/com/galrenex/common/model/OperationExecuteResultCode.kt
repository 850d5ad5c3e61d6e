/*
 * Gives each execution outcome an integer value, exposed through the value property.
 */
package com.galrenex.common.model

enum class OperationExecuteResultCode (val value: Int) {
    Success(0),
    Fail(1),
    Duplicate(2)
}
