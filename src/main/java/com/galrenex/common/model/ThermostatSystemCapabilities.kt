/*
 * Holds fixed uiid lists sorting devices into exec, temp and trv groups, each answered by a
 * membership check. A uiid counts as a temperature source when it is in either the temp or the trv
 * list.
 */
package com.galrenex.common.model

object ThermostatSystemCapabilities {
    val execUiids: List<Int> = listOf(
        1, 2, 3, 4, 5, 6, 7, 8, 9,
        14, 15, 32, 77, 78, 112, 113, 114,
        126, 133, 138, 139, 140, 141,
        160, 161, 162, 163, 165,
        181, 182,
        190, 209, 210, 211, 212,
        246, 247, 248, 249, 250, 251,
        264, 2256,
        3256, 4256,
        7004, 7005, 7010, 7011, 7012, 7013,
        7020, 7021, 7022,
        7028, 7029, 7030, 7031, 7032,
        20001, 20002, 20003, 20004, 30000,
        276, 278, 7040, 7047, 7054,
    ).distinct()

    /**
     * Repeated entries such as 7052 and 1779 are dropped by distinct, leaving twelve uiids.
     */
    val tempUiids: List<Int> = listOf(
        15, 181,
        1770, 7014, 7033, 7038, 7052,
        1779,
        7062,
        266, 1775, 7052, 7057, 1779,
    ).distinct()

    val trvUiids: List<Int> = listOf(7017, 7049, 7050, 7059)

    /**
     * Membership is a linear scan of the list.
     */
    fun isExecUiid(uiid: Int): Boolean = uiid in execUiids

    fun isTempUiid(uiid: Int): Boolean = uiid in tempUiids

    fun isTrvUiid(uiid: Int): Boolean = uiid in trvUiids

    fun isTemperatureSourceUiid(uiid: Int): Boolean = isTempUiid(uiid) || isTrvUiid(uiid)
}
