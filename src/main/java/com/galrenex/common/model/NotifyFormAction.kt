/*
 * Contract for actions that expose which NotifyForm they belong to.
 */
package com.galrenex.common.model

interface NotifyFormAction {
    val form: NotifyForm
}
