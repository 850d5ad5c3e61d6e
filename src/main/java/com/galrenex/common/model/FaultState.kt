/*
 * Decodes a fault bit mask into the fault states whose bits are set.
 */
package com.galrenex.common.model

enum class FaultState(val bit: Int, val description: String) {
    HIGH_TEMP_PROTECTION(0, "高温保护"),
    LOW_TEMP_PROTECTION(1, "低温保护"),
    INTERNAL_SENSOR_ERROR(2, "内部传感器异常"),
    EXTERNAL_SENSOR_ERROR(3, "外部传感器异常"),
    MOTOR_CURRENT_ERROR(6, "电机负载电流异常"),
    DRIVE_ROD_STROKE_ERROR(7, "传动杆行程异常");

    companion object {
        fun parseFromCode(faultCode: Int): List<FaultState> {
            // Tests each entry's bit, so code 65 (bits 0 and 6) gives HIGH_TEMP_PROTECTION and
            // MOTOR_CURRENT_ERROR.
            return FaultState.values().filter { faultCode and (1 shl it.bit) != 0 }
        }

        /**
         * Checks the whole code, so bits 4, 5 or above 7, which parseFromCode skips, still count.
         */
        fun hasAnyFault(faultCode: Int): Boolean = faultCode != 0
    }
}
