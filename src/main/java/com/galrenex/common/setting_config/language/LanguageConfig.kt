/*
 * Holds the language tags handled locally and the table of selectable languages. Each entry gives
 * a number, a locale tag, the language's name in its own script and its name in Chinese. The
 * English and Simplified Chinese entries take their tags from localLanguageSupport instead of
 * literals, so both lists share one spelling of those two tags.
 */
package com.galrenex.common.setting_config.language

import com.galrenex.common.setting_config.data.LocalLanguageInfo

/**
 * The table below reads this list by index: index 0 gives the Simplified Chinese tag and index 1
 * the English tag. Reordering this list therefore swaps the tags of those two entries. Unlike
 * every other tag, "en" has no region.
 */
val localLanguageSupport = listOf("zh-CN","en")


/**
 * Entries are ordered by native name, with Latin scripts first, so an entry's position does not
 * follow its number. For example, English is seventh in the list but has number 3.
 */
val languageList = listOf(
    LocalLanguageInfo(35,"af-ZA", "Afrikaans","南非荷兰语"),
    LocalLanguageInfo(24,"id-ID", "Bahasa Indonesia","印尼语"),
    LocalLanguageInfo(29,"ca-ES", "Català","加泰罗尼亚语"),
    LocalLanguageInfo(15,"cs-CZ", "Čeština","捷克语"),
    LocalLanguageInfo(10,"da-DK", "Dansk","丹麦语"),
    LocalLanguageInfo(5,"de-DE", "Deutsch","德语"),
    LocalLanguageInfo(3,localLanguageSupport[1], "English","英语"),
    LocalLanguageInfo(8,"es-ES", "Español","西班牙语"),
    LocalLanguageInfo(9,"fr-FR", "Français","法语"),
    LocalLanguageInfo(23,"hr-HR", "Hrvatski","克罗地亚语"),
    LocalLanguageInfo(7,"it-IT", "Italiano","意大利语"),
    LocalLanguageInfo( 99,"lv-LV", "Latviešu","拉脱维亚语"),
    LocalLanguageInfo(19,"hu-HU", "Magyar","匈牙利语"),
    LocalLanguageInfo( 25,"nl-NL", "Nederlands","荷兰语"),
    LocalLanguageInfo(6,"pl-PL", "Polski","波兰语"),
    LocalLanguageInfo(16,"pt-BR", "Português(Brasil)","葡萄牙文(巴西)"),
    LocalLanguageInfo( 26,"pt-PT", "Português(Portugal)","葡萄牙语（葡萄牙）"),
    LocalLanguageInfo( 12,"sk-SK", "Slovenčina","斯洛伐克语"),
    LocalLanguageInfo( 17,"sl-SI", "Slovenščina","斯洛文尼亚语"),
    LocalLanguageInfo( 22,"fi-FI", "Suomi","芬兰语"),
    LocalLanguageInfo( 37,"sv-SE", "Svenska","瑞典语"),
    LocalLanguageInfo( 18,"vi-VN", "Tiếng Việt","越南语"),
    LocalLanguageInfo( 13,"tr-TR", "Türkçe","土耳其语"),
    LocalLanguageInfo( 11,"el-GR", "Ελληνικά","希腊语"),
    LocalLanguageInfo( 14,"bg-BG", "български","保加利亚语"),
    LocalLanguageInfo(4,"ru-RU", "Русский","俄语"),
    LocalLanguageInfo(31,"uk-UA", "Українська","乌克兰语"),
    LocalLanguageInfo( 34,"he-IL", "\u05e2\u05b4\u05d1\u05e8\u05b4\u05d9\u05ea","希伯来语"),
    LocalLanguageInfo( 33,"ar-SA", "العربية","阿拉伯语"),
    LocalLanguageInfo( 28,"th-TH", "ภาษาไทย","泰语"),
    LocalLanguageInfo( 2,"zh-TW", "繁體中文","繁体中文"),
    LocalLanguageInfo( 1,localLanguageSupport[0], "简体中文","简体中文"),
    LocalLanguageInfo(20,"ja-JP", "日本語","日语")
)
