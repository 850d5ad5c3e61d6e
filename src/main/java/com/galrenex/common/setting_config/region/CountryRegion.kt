/*
 * Immutable record pairing a country code with its region, names and id.
 */
package com.galrenex.common.setting_config.region

/**
 * Equality and hashing compare all five fields, including id.
 */
data class CountryRegion(
    val countryCode: String,
    val region: String,
    val country: String,
    val chineseName: String,
    val id: String
)
