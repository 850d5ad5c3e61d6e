/*
 * Enumerates two outcomes, success and failed, as lowercase constants.
 */
package com.galrenex.thermostatsystem.model

enum class ActionResult { success, failed }
