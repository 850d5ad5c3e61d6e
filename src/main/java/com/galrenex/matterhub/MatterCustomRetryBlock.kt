/*
 * Runs the given suspend block once and returns its result unchanged.
 */
package com.galrenex.matterhub

internal suspend fun matterCustomRetryBlock(
    block: suspend () -> Any?
) = block()
