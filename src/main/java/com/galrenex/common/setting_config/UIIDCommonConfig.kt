/*
 * Maps an integer UIID to three things using fixed lookup tables: the communication modes a device
 * uses, the status card type it shows, and a newly built protocol object for it. Each lookup is a
 * Kotlin when over literal values, so the first branch that lists an id decides the answer. Ids
 * that are not listed fall to a default: WebSocket only, UNKNOWN, or a plain BaseProtocol. The
 * object keeps no state of its own, so the three functions can be called in any order. The tables
 * are independent, and adding an id to one does not add it to the others.
 */
package com.galrenex.common.setting_config

import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.common.protocol.uiids.UIID1000Protocol
import com.galrenex.common.protocol.uiids.UIID1002Protocol
import com.galrenex.common.protocol.uiids.UIID102Protocol
import com.galrenex.common.protocol.uiids.UIID103Protocol
import com.galrenex.common.protocol.uiids.UIID104Protocol
import com.galrenex.common.protocol.uiids.UIID11Protocol
import com.galrenex.common.protocol.uiids.UIID1257Protocol
import com.galrenex.common.protocol.uiids.UIID1258Protocol
import com.galrenex.common.protocol.uiids.UIID126Protocol
import com.galrenex.common.protocol.uiids.UIID130Protocol
import com.galrenex.common.protocol.uiids.UIID133Protocol
import com.galrenex.common.protocol.uiids.UIID135Protocol
import com.galrenex.common.protocol.uiids.UIID136Protocol
import com.galrenex.common.protocol.uiids.UIID137Protocol
import com.galrenex.common.protocol.uiids.UIID140Protocol
import com.galrenex.common.protocol.uiids.UIID145Protocol
import com.galrenex.common.protocol.uiids.UIID147Protocol
import com.galrenex.common.protocol.uiids.UIID1514Protocol
import com.galrenex.common.protocol.uiids.UIID151Protocol
import com.galrenex.common.protocol.uiids.UIID154Protocol
import com.galrenex.common.protocol.uiids.UIID15Protocol
import com.galrenex.common.protocol.uiids.UIID173Protocol
import com.galrenex.common.protocol.uiids.UIID174Protocol
import com.galrenex.common.protocol.uiids.UIID1770Protocol
import com.galrenex.common.protocol.uiids.UIID1775Protocol
import com.galrenex.common.protocol.uiids.UIID1779Protocol
import com.galrenex.common.protocol.uiids.UIID177Protocol
import com.galrenex.common.protocol.uiids.UIID181Protocol
import com.galrenex.common.protocol.uiids.UIID182Protocol
import com.galrenex.common.protocol.uiids.UIID190Protocol
import com.galrenex.common.protocol.uiids.UIID196Protocol
import com.galrenex.common.protocol.uiids.UIID197Protocol
import com.galrenex.common.protocol.uiids.UIID198Protocol
import com.galrenex.common.protocol.uiids.UIID1Protocol
import com.galrenex.common.protocol.uiids.UIID20002Protocol
import com.galrenex.common.protocol.uiids.UIID20006Protocol
import com.galrenex.common.protocol.uiids.UIID20007Protocol
import com.galrenex.common.protocol.uiids.UIID20008Protocol
import com.galrenex.common.protocol.uiids.UIID2026Protocol
import com.galrenex.common.protocol.uiids.UIID209Protocol
import com.galrenex.common.protocol.uiids.UIID211Protocol
import com.galrenex.common.protocol.uiids.UIID226Protocol
import com.galrenex.common.protocol.uiids.UIID22Protocol
import com.galrenex.common.protocol.uiids.UIID258Protocol
import com.galrenex.common.protocol.uiids.UIID259Protocol
import com.galrenex.common.protocol.uiids.UIID262Protocol
import com.galrenex.common.protocol.uiids.UIID265Protocol
import com.galrenex.common.protocol.uiids.UIID266Protocol
import com.galrenex.common.protocol.uiids.UIID268Protocol
import com.galrenex.common.protocol.uiids.UIID275Protocol
import com.galrenex.common.protocol.uiids.UIID276Protocol
import com.galrenex.common.protocol.uiids.UIID277Protocol
import com.galrenex.common.protocol.uiids.UIID278Protocol
import com.galrenex.common.protocol.uiids.UIID28Protocol
import com.galrenex.common.protocol.uiids.UIID30000Protocol
import com.galrenex.common.protocol.uiids.UIID30001Protocol
import com.galrenex.common.protocol.uiids.UIID30002Protocol
import com.galrenex.common.protocol.uiids.UIID30003Protocol
import com.galrenex.common.protocol.uiids.UIID30004Protocol
import com.galrenex.common.protocol.uiids.UIID30005Protocol
import com.galrenex.common.protocol.uiids.UIID30006Protocol
import com.galrenex.common.protocol.uiids.UIID30007Protocol
import com.galrenex.common.protocol.uiids.UIID30008Protocol
import com.galrenex.common.protocol.uiids.UIID30009Protocol
import com.galrenex.common.protocol.uiids.UIID30010Protocol
import com.galrenex.common.protocol.uiids.UIID3026Protocol
import com.galrenex.common.protocol.uiids.UIID3258Protocol
import com.galrenex.common.protocol.uiids.UIID34Protocol
import com.galrenex.common.protocol.uiids.UIID36Protocol
import com.galrenex.common.protocol.uiids.UIID4026Protocol
import com.galrenex.common.protocol.uiids.UIID44Protocol
import com.galrenex.common.protocol.uiids.UIID4Protocol
import com.galrenex.common.protocol.uiids.UIID5026Protocol
import com.galrenex.common.protocol.uiids.UIID59Protocol
import com.galrenex.common.protocol.uiids.UIID5Protocol
import com.galrenex.common.protocol.uiids.UIID7001Protocol
import com.galrenex.common.protocol.uiids.UIID7003Protocol
import com.galrenex.common.protocol.uiids.UIID7006Protocol
import com.galrenex.common.protocol.uiids.UIID7008Protocol
import com.galrenex.common.protocol.uiids.UIID7009Protocol
import com.galrenex.common.protocol.uiids.UIID7010Protocol
import com.galrenex.common.protocol.uiids.UIID7014Protocol
import com.galrenex.common.protocol.uiids.UIID7015Protocol
import com.galrenex.common.protocol.uiids.UIID7016Protocol
import com.galrenex.common.protocol.uiids.UIID7017Protocol
import com.galrenex.common.protocol.uiids.UIID7020Protocol
import com.galrenex.common.protocol.uiids.UIID7022Protocol
import com.galrenex.common.protocol.uiids.UIID7027Protocol
import com.galrenex.common.protocol.uiids.UIID7029Protocol
import com.galrenex.common.protocol.uiids.UIID7032Protocol
import com.galrenex.common.protocol.uiids.UIID7033Protocol
import com.galrenex.common.protocol.uiids.UIID7034Protocol
import com.galrenex.common.protocol.uiids.UIID7037Protocol
import com.galrenex.common.protocol.uiids.UIID7038Protocol
import com.galrenex.common.protocol.uiids.UIID7039Protocol
import com.galrenex.common.protocol.uiids.UIID7041Protocol
import com.galrenex.common.protocol.uiids.UIID7042Protocol
import com.galrenex.common.protocol.uiids.UIID7043Protocol
import com.galrenex.common.protocol.uiids.UIID7044Protocol
import com.galrenex.common.protocol.uiids.UIID7047Protocol
import com.galrenex.common.protocol.uiids.UIID7048Protocol
import com.galrenex.common.protocol.uiids.UIID7049Protocol
import com.galrenex.common.protocol.uiids.UIID7050Protocol
import com.galrenex.common.protocol.uiids.UIID7051Protocol
import com.galrenex.common.protocol.uiids.UIID7052Protocol
import com.galrenex.common.protocol.uiids.UIID7054Protocol
import com.galrenex.common.protocol.uiids.UIID7055Protocol
import com.galrenex.common.protocol.uiids.UIID7056Protocol
import com.galrenex.common.protocol.uiids.UIID7057Protocol
import com.galrenex.common.protocol.uiids.UIID7059Protocol
import com.galrenex.common.protocol.uiids.UIID7062Protocol
import com.galrenex.common.protocol.uiids.UIID87Protocol

/**
 * UIID 通用配置管理器
 * 负责 UIID 设备的通信模式配置、状态卡配置等
 */
object UIIDCommonConfig {

    /** 设备通信模式 */
    enum class CommunicationMode {
        /** WebSocket 云端通信 */
        WebSocket,
        /** 局域网通信 */
        EWeLinkLan,
        /** Zigbee 通信 */
        Zigbee,
        /** Matter 通信 */
        Matter,
        /** BLE 遥控 */
        BleRemote,
        /** HUE 通信 */
        HUE,
        /** [GROUP] 设备组 */
        GROUP,
        /** 硬件通信 */
        Hardware
    }

    /** 设备状态卡类型 */
    enum class StatusCardType {
        /** 温湿度卡 */
        TEMPERATURE_AND_HUMIDITY,
        /** 恒温器卡 */
        THERMOSTAT,
        /** 底部描述卡 */
        BOTTOM_LINE_DESC,
        /** 环境卡 */
        ENVIRONMENTAL,
        /** 空气质量卡 */
        AIR_QUALITY,
        /** 未知卡 */
        UNKNOWN,
        /** 气象站卡 */
        WEATHER_STATION,
        /** 亮度卡 */
        ILLUMINATION
    }

    /**
     * Each call builds a new read-only list with listOf, and the modes stay in the order written.
     * For example, id 15 returns EWeLinkLan first and WebSocket second, so a caller reading the
     * first element gets the LAN mode.
     */
    fun getCommunicationModes(uiId: Int): List<CommunicationMode> {
        // Branches are tested from top to bottom, so an id must be listed only once. If it
        // appeared in two branches, the later one would never be reached for that id.
        return when (uiId) {
            // These ids get WebSocket alone, which is the same result the else branch gives.
            // Removing an id from this line therefore leaves its modes unchanged, unless the id is
            // added to another branch.
            5, 22, 154, 259, 264, 265, 130, 226, 262 -> {
                // 只需要 webSocket 的
                listOf(CommunicationMode.WebSocket)
            }
            15, 181, 182, 258, 28, 277, 126, 133, 165, 190, 276 -> {
                // Gives LAN then WebSocket. The LAN branch further down returns the same list, so
                // an id gets the same outcome from either branch.
                listOf(CommunicationMode.EWeLinkLan, CommunicationMode.WebSocket)
            }
            174, 177 -> {
                // Ids 174 and 177 get only BleRemote, with no WebSocket entry, unlike most other
                // branches.
                listOf(CommunicationMode.BleRemote)
            }
            145, 147 -> {
                // Ids 145 and 147 get only HUE, with no WebSocket entry.
                listOf(CommunicationMode.HUE)
            }
            278 -> {
                // Id 278 is the only id that pairs Hardware with WebSocket.
                listOf(CommunicationMode.Hardware, CommunicationMode.WebSocket)
            }
            // Zigbee + WebSocket
            1000, 1001, 1002, 1003, 1004, 1005, 1006, 1009, 1256, 1257, 1258, 1514,
            2256, 3256, 3258, 4256, 5026, 7004, 7005, 7006, 7008, 7009, 7010, 7011,
            7012, 7013, 7015, 7017, 7028, 7029, 7030, 7039, 7040, 7047, 7048, 
            1770, 1775, 7001, 7014, 7032, 7033, 7038, 7052, 7057, 7062,
            1779, 7020, 7021, 7022, 7034,
            2026, 3026, 4026, 7002, 7003, 7016, 7019, 7041, 7049, 7050, 7051, 7054, 7055, 7056, 7059,
            7027, 7037, 7042, 7043, 7044 -> {
                // Every id in the long list above returns Zigbee then WebSocket; for example, 7041
                // gives [Zigbee, WebSocket].
                listOf(CommunicationMode.Zigbee, CommunicationMode.WebSocket)
            }
            // 仅 Zigbee
            7018 -> {
                // Id 7018 is the only id that returns Zigbee without WebSocket. It reaches this
                // branch only because it is absent from the Zigbee list above, since the earlier
                // branch would win if it were added there.
                listOf(CommunicationMode.Zigbee)
            }
            // Matter + WebSocket
            30000, 30001, 30002, 30003, 30004, 30005, 30006, 30007, 30008, 30009, 30010 -> {
                // Every id from 30000 through 30010 is listed, and each gets Matter then
                // WebSocket.
                listOf(CommunicationMode.Matter, CommunicationMode.WebSocket)
            }
            // 局域网通信
            1, 2, 3, 4, 6, 7, 14, 103, 104, 173, 8, 9, 11, 32, 34, 36, 44, 59, 77, 268, 275,
            112, 113, 114, 135, 136, 137, 138, 139, 140, 141, 160, 161, 162, 163, 209, 210, 211, 212 -> {
                // This branch returns the same result as the earlier LAN branch; for example, 209
                // and 275 both give [EWeLinkLan, WebSocket].
                listOf(CommunicationMode.EWeLinkLan, CommunicationMode.WebSocket)
            }
            // 默认：仅 WebSocket
            else -> {
                // Any unlisted id, such as 266, 102, 0 or a negative number, gets WebSocket only,
                // so no input raises an error.
                listOf(CommunicationMode.WebSocket)
            }
        }
    }

    /**
     * Several separate branches return BOTTOM_LINE_DESC or THERMOSTAT. Because they are split by
     * id only, merging or reordering them changes nothing, as long as no id is listed twice.
     */
    fun getStatusCardType(uiId: Int): StatusCardType {
        return when (uiId) {
            7016 -> StatusCardType.BOTTOM_LINE_DESC
            7017, 7043 -> StatusCardType.THERMOSTAT
            7044 -> StatusCardType.BOTTOM_LINE_DESC
            // Id 15 gets TEMPERATURE_AND_HUMIDITY here, while its modes above are LAN plus
            // WebSocket. The two tables are not linked, so a card type implies no particular mode.
            15, 181, 1770, 7014, 7033, 7062 -> StatusCardType.TEMPERATURE_AND_HUMIDITY
            102, 154, 174, 177, 5026, 30010 -> StatusCardType.BOTTOM_LINE_DESC
            // Three card types are each used by a single id: AIR_QUALITY only by 1775,
            // WEATHER_STATION only by 1779, and ILLUMINATION only by 7041.
            1775 -> StatusCardType.AIR_QUALITY
            1779 -> StatusCardType.WEATHER_STATION
            2026, 3026, 4026, 7019 -> StatusCardType.BOTTOM_LINE_DESC
            7041 -> StatusCardType.ILLUMINATION
            7059 -> StatusCardType.THERMOSTAT
            264, 265 -> StatusCardType.BOTTOM_LINE_DESC
            // Id 266 is the only id mapped to ENVIRONMENTAL. It appears in no mode list, so
            // getCommunicationModes gives it WebSocket only.
            266 -> StatusCardType.ENVIRONMENTAL
            1000, 1001, 1002, 1003, 1004, 1005, 1006 -> StatusCardType.BOTTOM_LINE_DESC
            // Id 7000 has a card here and UIID1000Protocol in createProtocol. It is not listed in
            // getCommunicationModes, so its modes come from the else branch.
            7000 -> StatusCardType.BOTTOM_LINE_DESC
            7001 -> StatusCardType.TEMPERATURE_AND_HUMIDITY
            7002, 7003 -> StatusCardType.BOTTOM_LINE_DESC
            7037 -> StatusCardType.BOTTOM_LINE_DESC
            7038 -> StatusCardType.TEMPERATURE_AND_HUMIDITY
            7039 -> StatusCardType.BOTTOM_LINE_DESC
            7049, 7050 -> StatusCardType.THERMOSTAT
            7051 -> StatusCardType.BOTTOM_LINE_DESC
            7052 -> StatusCardType.TEMPERATURE_AND_HUMIDITY
            7055, 7056 -> StatusCardType.BOTTOM_LINE_DESC
            7057 -> StatusCardType.TEMPERATURE_AND_HUMIDITY
            30005 -> StatusCardType.TEMPERATURE_AND_HUMIDITY
            30006, 30007, 30008 -> StatusCardType.BOTTOM_LINE_DESC
            else -> StatusCardType.UNKNOWN
        }
    }

    /**
     * 根据 UIID 创建对应的 Protocol 实例
     *
     * @param uiid 设备 UIID
     * @return 对应的 Protocol 实例
     */
    fun createProtocol(uiid: Int): BaseProtocol {
        // Every call constructs a new protocol and nothing is cached, so two calls with the same
        // id return distinct objects.
        return when (uiid) {
            // Several UIID4Protocol branches differ only in the size argument. The ids here and
            // those on the 82 line (82, 29, 113, 161) all build size 2, so those two branches
            // produce the same thing.
            2, 7 ->  UIID4Protocol(size = 2)
            
            // Id 100001 is far outside the other ids but is handled exactly like 3 and 8.
            8, 3, 100001 ->  UIID4Protocol(size = 3)
            
            4, 9 -> UIID4Protocol(size = 4)
            
            82, 29, 113, 161 ->  UIID4Protocol(size = 2)
            
            83, 30, 114, 162 ->  UIID4Protocol(size = 3)
            
            84, 31, 163 ->  UIID4Protocol(size = 4)
            
            // Many ids share UIID1Protocol, including 1009, 1256, 7004 and 7005, which
            // getCommunicationModes places in the Zigbee list.
            6, 1, 14, 27, 32, 24, 1009, 1256, 7004, 7005, 20001, 20005 -> UIID1Protocol()
            36 ->  UIID36Protocol()
            
            34 ->  UIID34Protocol()
            
            59 ->  UIID59Protocol()
            
            15 -> UIID15Protocol()
            5 ->  UIID5Protocol()
            44 ->  UIID44Protocol()
            22 -> UIID22Protocol()
            133 ->  UIID133Protocol()
            28 -> UIID28Protocol()
            
            102 ->  UIID102Protocol()
            
            103 ->  UIID103Protocol()
            
            104 ->  UIID104Protocol()
            
            135 ->  UIID135Protocol()
            136 ->  UIID136Protocol()
            137 ->  UIID137Protocol()
            
            // Ids 126 and 165 both build UIID126Protocol with size 2.
            126, 165 ->  UIID126Protocol(size = 2)
            
            // Ids 77, 107 and 264 build the same size 1 UIID20002Protocol as the branch for 81,
            // 112, 138 and 160.
            77, 107, 264 ->  UIID20002Protocol(size = 1)
            87 ->  UIID87Protocol()
            
            151 ->  UIID151Protocol()
            
            11 -> UIID11Protocol()
            81, 112, 138, 160 ->  UIID20002Protocol(size = 1)
            154 -> UIID154Protocol()
            // Id 174 is the only id built with size 6.
            174 ->  UIID174Protocol(size = 6)
            173 -> UIID173Protocol()
            275 -> UIID275Protocol()
            190 -> UIID190Protocol()
            226 -> UIID226Protocol()
            258 -> UIID258Protocol()
            259 -> UIID259Protocol()
            262 -> UIID262Protocol()
            265 -> UIID265Protocol()
            266 -> UIID266Protocol()
            268 -> UIID268Protocol()
            276 -> UIID276Protocol()
            277 -> UIID277Protocol()
            
            177 -> UIID177Protocol()
            
            // The 209 family is not uniform. Ids 209, 210 and 212 use UIID209Protocol with sizes
            // 1, 2 and 4, while 211 uses UIID211Protocol with size 3.
            210 ->  UIID209Protocol(size = 2)
            211 ->  UIID211Protocol(size = 3)
            212 ->  UIID209Protocol(size = 4)
            209 ->  UIID209Protocol(size = 1)
            
            130 ->  UIID130Protocol(size = 4)
            
            // Ids 139 through 141 all use UIID140Protocol with sizes 2, 3 and 4. For example,
            // createProtocol(140) returns UIID140Protocol(size = 3).
            139 ->  UIID140Protocol(size = 2)
            140 ->  UIID140Protocol(size = 3)
            141 ->  UIID140Protocol(size = 4)
            
            181 -> UIID181Protocol()
            182 ->  UIID182Protocol()
            
            196 -> UIID196Protocol()
            197 -> UIID197Protocol()
            198 -> UIID198Protocol()
            
            // Id 7000 shares UIID1000Protocol with 1000 and 1001, while 1002 through 1006 use
            // UIID1002Protocol.
            1000, 1001, 7000 ->  UIID1000Protocol()
            1002, 1003, 1004, 1005, 1006 ->  UIID1002Protocol()
            
            1514 ->  UIID1514Protocol()
            2026 ->  UIID2026Protocol()
            3026 ->  UIID3026Protocol()
            4026 ->  UIID4026Protocol()
            5026 ->  UIID5026Protocol()
            1770 ->  UIID1770Protocol()
            1775 ->  UIID1775Protocol()
            1779 ->  UIID1779Protocol()
            145 ->  UIID145Protocol()
            147 ->  UIID147Protocol()
            
            278 ->  UIID278Protocol()
            
            7006 ->  UIID7006Protocol()
            
            7008 ->  UIID7008Protocol()
            7009 ->  UIID7009Protocol()
            
            7010 ->  UIID7010Protocol()
            7015 ->  UIID7015Protocol()
            
            7014 ->  UIID7014Protocol()
            
            7016 ->  UIID7016Protocol()
            
            7017 ->  UIID7017Protocol()
            
            7032 ->  UIID7032Protocol()
            
            7033 ->  UIID7033Protocol()
            
            7034 ->  UIID7034Protocol()
            
            7038 ->  UIID7038Protocol()
            
            7043 ->  UIID7043Protocol()

            7048 -> UIID7048Protocol()

            7052 -> UIID7052Protocol()

            7037 ->  UIID7037Protocol()
            20006 ->  UIID20006Protocol()
            20007 ->  UIID20007Protocol()
            20008 ->  UIID20008Protocol()


            // UIID20002Protocol serves three id series. 2256, 7011 and 20002 give size 2, 3256,
            // 7012 and 20003 give size 3, and 4256, 7013 and 20004 give size 4; for example,
            // createProtocol(7012) returns UIID20002Protocol(size = 3).
            2256, 7011, 20002 ->  UIID20002Protocol(size = 2)
            3256, 7012, 20003 ->  UIID20002Protocol(size = 3)
            // Id 3258 sits among the UIID20002Protocol branches but has its own class.
            3258 ->  UIID3258Protocol()
            4256, 7013, 20004 ->  UIID20002Protocol(size = 4)
            
            1257 -> UIID1257Protocol()
            1258 ->  UIID1258Protocol()
            7001 -> UIID7001Protocol()
            // Id 7002 reuses UIID2026Protocol and 7019 reuses UIID4026Protocol, so changing either
            // class also changes these ids.
            7002 -> UIID2026Protocol()
            7003 -> UIID7003Protocol()
            7019 ->  UIID4026Protocol()
            // Id 7018 returns BaseProtocol explicitly. This is the same type the else branch
            // returns, so removing this line would not change the result.
            7018 -> BaseProtocol()
            7020 -> UIID7020Protocol()
            // Ids 7021 and 7022 share UIID7022Protocol with sizes 2 and 3.
            7021 ->  UIID7022Protocol(size = 2)
            7022 ->  UIID7022Protocol(size = 3)
            7027 ->  UIID7027Protocol()
            // UIID7029Protocol covers 7028 with size 1, 7029 and 7040 with size 2, and 7030 with
            // size 3. The branches are not in numeric order.
            7028 ->  UIID7029Protocol(size = 1)
            7030 ->  UIID7029Protocol(size = 3)
            7029, 7040 ->  UIID7029Protocol(size = 2)
            7039 ->  UIID7039Protocol()
            7041 ->  UIID7041Protocol()
            7042 ->  UIID7042Protocol()
            7044 ->  UIID7044Protocol()
            7047 ->  UIID7047Protocol()
            7049 ->  UIID7049Protocol()
            7050 ->  UIID7050Protocol()
            7051 ->  UIID7051Protocol()
            7054 ->  UIID7054Protocol()
            7055 ->  UIID7055Protocol()
            7056 ->  UIID7056Protocol()
            7057 ->  UIID7057Protocol()
            7059 ->  UIID7059Protocol()
            7062 ->  UIID7062Protocol()
            
            // Each Matter id from 30000 to 30010 has its own class.
            30000 ->  UIID30000Protocol()
            30001 ->  UIID30001Protocol()
            30002 ->  UIID30002Protocol()
            30003 ->  UIID30003Protocol()
            30004 -> UIID30004Protocol()
            30005 -> UIID30005Protocol()
            30006 -> UIID30006Protocol()
            30007 -> UIID30007Protocol()
            30008 -> UIID30008Protocol()
            30009 -> UIID30009Protocol()
            30010 -> UIID30010Protocol()
            
            // ========== 默认情况 ==========
            else -> BaseProtocol()
        }
    }
}
