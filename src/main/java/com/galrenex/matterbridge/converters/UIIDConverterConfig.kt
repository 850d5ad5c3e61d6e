/*
 * Looks up the converter that handles a given uiid. Every supported uiid is bound to one converter
 * instance in a single read-only map, built when the object is first accessed. getConverter does a
 * keyed lookup, and converterMap exposes the whole map for iteration. Because each uiid has
 * exactly one shared instance, that converter serves every device with the uiid, so converters
 * need to avoid per-device fields. A uiid missing from the map has no converter, and callers get
 * null.
 */
package com.galrenex.matterbridge.converters

import com.galrenex.matterbridge.model.IEwelinkDeviceConverter

/**
 * 处理所有 uiid 转换器
 */
object UIIDConverterConfig {
    /**
     * 保存所有 uiid 对应的转换器
     */
    private val _converterMap = mapOf<Int, IEwelinkDeviceConverter>(
        1 to UIID1Converter(),
        2 to UIID2Converter(),
        3 to UIID3Converter(),
        4 to UIID4Converter(),
        5 to UIID5Converter(),
        6 to UIID6Converter(),
        7 to UIID7Converter(),
        8 to UIID8Converter(),
        9 to UIID9Converter(),
        11 to UIID11Converter(),
        14 to UIID14Converter(),
        15 to UIID15Converter(),
        32 to UIID32Converter(),
        34 to UIID34Converter(),
        36 to UIID36Converter(),
        44 to UIID44Converter(),
        59 to UIID59Converter(),
        77 to UIID77Converter(),
        103 to UIID103Converter(),
        104 to UIID104Converter(),
        126 to UIID126Converter(),
        133 to UIID133Converter(),
        135 to UIID135Converter(),
        136 to UIID136Converter(),
        137 to UIID137Converter(),
        138 to UIID138Converter(),
        139 to UIID139Converter(),
        140 to UIID140Converter(),
        141 to UIID141Converter(),
        151 to UIID151Converter(),
        154 to UIID154Converter(),
        160 to UIID160Converter(),
        161 to UIID161Converter(),
        162 to UIID162Converter(),
        165 to UIID165Converter(),
        173 to UIID173Converter(),
        181 to UIID181Converter(),
        182 to UIID182Converter(),
        190 to UIID190Converter(),
        191 to UIID191Converter(),
        209 to UIID209Converter(),
        210 to UIID210Converter(),
        211 to UIID211Converter(),
        212 to UIID212Converter(),
        262 to UIID262Converter(),
        268 to UIID268Converter(),
        275 to UIID275Converter(),
        278 to UIID278Converter(),
        1000 to UIID1000Converter(),
        1001 to UIID1001Converter(),
        1002 to UIID1002Converter(),
        1003 to UIID1003Converter(),
        1004 to UIID1004Converter(),
        1006 to UIID1006Converter(),
        1009 to UIID1009Converter(),
        1256 to UIID1256Converter(),
        1257 to UIID1257Converter(),
        1258 to UIID1258Converter(),
        1514 to UIID1514Converter(),
        1770 to UIID1770Converter(),
        1775 to UIID1775Converter(),
        1779 to UIID1779Converter(),
        2026 to UIID2026Converter(),
        2256 to UIID2256Converter(),
        3026 to UIID3026Converter(),
        3256 to UIID3256Converter(),
        4026 to UIID4026Converter(),
        4256 to UIID4256Converter(),
        5026 to UIID5026Converter(),
        7000 to UIID7000Converter(),
        7002 to UIID7002Converter(),
        7003 to UIID7003Converter(),
        7004 to UIID7004Converter(),
        7005 to UIID7005Converter(),
        7006 to UIID7006Converter(),
        7010 to UIID7010Converter(),
        7011 to UIID7011Converter(),
        7012 to UIID7012Converter(),
        7013 to UIID7013Converter(),
        7014 to UIID7014Converter(),
        7016 to UIID7016Converter(),
        7019 to UIID7019Converter(),
        7020 to UIID7020Converter(),
        7021 to UIID7021Converter(),
        7022 to UIID7022Converter(),
        7027 to UIID7027Converter(),
        7028 to UIID7028Converter(),
        7029 to UIID7029Converter(),
        7030 to UIID7030Converter(),
        7032 to UIID7032Converter(),
        7033 to UIID7033Converter(),
        7037 to UIID7037Converter(),
        7038 to UIID7038Converter(),
        7039 to UIID7039Converter(),
        7040 to UIID7040Converter(),
        7041 to UIID7041Converter(),
        7042 to UIID7042Converter(),
        7044 to UIID7044Converter(),
        7051 to UIID7051Converter(),
        7052 to UIID7052Converter(),
        7054 to UIID7054Converter(),
        7055 to UIID7055Converter(),
        7057 to UIID7057Converter(),
        7062 to UIID7062Converter(),
        174 to UIID174Converter(),
        177 to UIID177Converter(),
    )

    /**
     * Returns null for any uiid without an entry, for example 10 or 12. Callers must handle that
     * case instead of assuming every device can be converted.
     */
    fun getConverter(uiid: Int): IEwelinkDeviceConverter? {
        // This is a plain keyed lookup, and it returns the same instance on every call for a given
        // uiid.
        return _converterMap[uiid]
    }

    /**
     * Returns the same map instance each time, typed as a read-only Map, so callers can iterate
     * every supported uiid but cannot add entries through it. mapOf keeps insertion order, so
     * iteration lists 174 and 177 after 7062 rather than in numeric order. If a uiid were written
     * twice, the later pair would silently replace the earlier one.
     */
    val converterMap: Map<Int, IEwelinkDeviceConverter>
        get() = _converterMap
}
