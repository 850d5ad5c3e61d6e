package com.galrenex.thermostatsystem.model

// ========== Config Target Definitions ==========
data class TempHysteresisConfig(
    val tempHysteresisC: Float
)
