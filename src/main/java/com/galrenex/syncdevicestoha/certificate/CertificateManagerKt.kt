/*
 * Flattens the three certificate file names of an AuthTypeInfo into a string map keyed by property
 * name.
 */
package com.galrenex.syncdevicestoha.certificate

fun AuthTypeInfo.toMap(): Map<String, String> = mapOf(
    "caCrtName" to this.caCrtName,
    "clientCrtName" to this.clientCrtName,
    "clientKeyName" to this.clientKeyName,
)
