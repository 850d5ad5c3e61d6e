/*
 * Holds a refresh token and an access token together as one immutable value.
 */
package com.galrenex.synchatomatter.model

data class ConnectInfo(
    val refreshToken: String,
    val accessToken: String
)
