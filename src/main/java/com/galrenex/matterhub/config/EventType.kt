/*
 * Names switch cluster event IDs, with one constant for each value from 0 through 6.
 */
package com.galrenex.matterhub.config

enum class EventType(val value : Long ){
    /** Switch cluster - event 0 */
    SWITCH_LATCHED(0x00000000L),
    INITIAL_PRESS(0x00000001L),
    LONG_PRESS(0x00000002L),
    SHORT_RELEASE(0x00000003L),
    LONG_RELEASE(0x00000004L),
    MULTI_PRESS_ONGOING(0x00000005L),
    MULTI_PRESS_COMPLETE(0x00000006L)
}
