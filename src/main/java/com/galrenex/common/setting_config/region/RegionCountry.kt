package com.galrenex.common.setting_config.region

private val CountryRegionList = listOf(
    CountryRegion("+86", "cn", "CN", "zhong1 guo2", "1"),       // CN-中国
    CountryRegion("+93", "as", "AF", "a1 fu4 han4", "2"),       // AF-阿富汗
    CountryRegion("+355", "eu", "AL", "a1 er3 ba1 ni2 ya4", "3"), // AL-阿尔巴尼亚
    CountryRegion("+213", "eu", "DZ", "a1 er3 ji2 li4 ya4", "4"), // DZ-阿尔及利亚
    CountryRegion("+376", "eu", "AD", "an1 dao4 er3 gong4 he2 guo2", "5"), // AD-安道尔共和国
    CountryRegion("+244", "eu", "AO", "an1 ge1 la1", "6"),      // AO-安哥拉
    CountryRegion("+1264", "us", "AI", "an1 gui1 la1 dao3", "7"), // AI-安圭拉岛
    CountryRegion("+247", "eu", "", "a1 sen1 song1", "8"),
    CountryRegion("+1268", "as", "AG", "an1 ti2 gua1 he2 ba1 bu4 da2", "9"), // AG-安提瓜和巴布达
    CountryRegion("+54", "us", "AR", "a1 gen1 ting2", "10"),    // AR-阿根廷
    CountryRegion("+374", "as", "AM", "ya4 mei3 ni2 ya4", "11"), // AM-亚美尼亚
    CountryRegion("+297", "eu", "AW", "a1 lu3 ba1 dao3", "12"), // AW-阿鲁巴岛
    CountryRegion("+61", "us", "AU", "ao4 da4 li4 ya4", "13"),  // AU-奥大利亚
    CountryRegion("+43", "eu", "AT", "ao4 di4 li4", "14"),      // AT-奥地利
    CountryRegion("+994", "as", "AZ", "a1 sai1 bai4 jiang1", "15"), // AZ-阿塞拜疆
    CountryRegion("+1242", "us", "BS", "ba1 ha1 ma3", "16"),    // BS-巴哈马
    CountryRegion("+973", "as", "BH", "ba1 lin2", "17"),        // BH-巴林
    CountryRegion("+880", "as", "BD", "meng4 jia1 la1 guo2", "18"), // BD-孟加拉国
    CountryRegion("+1246", "us", "BB", "ba1 ba1 duo1 si1", "19"), // BB-巴巴多斯
    CountryRegion("+375", "eu", "BY", "bai2 e2 luo2 si1", "20"), // BY-白俄罗斯
    CountryRegion("+32", "eu", "BE", "bi3 li4 shi2", "21"),     // BE-比利时
    CountryRegion("+501", "us", "BZ", "bo2 li4 zi1", "22"),     // BZ-伯利兹
    CountryRegion("+229", "eu", "BJ", "bei4 ning2", "23"),      // BJ-贝宁
    CountryRegion("+1441", "as", "BM", "bai3 mu4 da4 qun2 dao3", "24"), // BM-百慕大群岛
    CountryRegion("+975", "as", "BT", "bu4 dan1 wang2 guo2", "25"), // BT-不丹王国
    CountryRegion("+591", "us", "BO", "bo1 li4 wei2 ya4", "26"), // BO-玻利维亚
    CountryRegion("+387", "eu", "BA", "bo1 si1 ni2 ya4 he2 hei1 sai1 ge1 wei2 na4", "27"), // BA-波斯尼亚和黑塞哥维纳
    CountryRegion("+267", "eu", "BW", "bo2 ci2 wa3 na4", "28"), // BW-博茨瓦纳
    CountryRegion("+55", "us", "BR", "ba1 xi1", "29"),          // BR-巴西
    CountryRegion("+673", "as", "BN", "wen2 lai2", "30"),
    CountryRegion("+359", "eu", "BG", "bao3 jia1 li4 ya4", "31"), // BG-保加利亚
    CountryRegion("+226", "eu", "BF", "bu4 ji1 na4 fa3 suo3", "32"), // BF-布基纳法索
    CountryRegion("+257", "eu", "BI", "bu4 long2 di2", "33"),   // BI-布隆迪
    CountryRegion("+855", "as", "KH", "jian3 pu3 zhai4", "34"), // KH-柬埔寨
    CountryRegion("+237", "eu", "CM", "ka1 mai4 long2", "35"),  // CM-喀麦隆
    CountryRegion("+1", "us", "CA", "jia1 na2 da4", "36"),      // CA-加拿大
    CountryRegion("+238", "eu", "CV", "fo2 de2 jiao3 gong4 he2 guo2", "37"), // CV-佛德角共和国
    CountryRegion("+1345", "as", "KY", "kai1 man4 qun2 dao3", "38"), // KY-开曼群岛
    CountryRegion("+236", "eu", "CF", "zhong1 fei1 gong4 he2 guo2", "39"), // CF-中非共和国
    CountryRegion("+235", "eu", "TD", "zha4 de2", "40"),        // TD-乍得
    CountryRegion("+56", "us", "CL", "zhi4 li4", "41"),         // CL-智利
    CountryRegion("+57", "us", "CO", "ge1 lun2 bi3 ya4", "42"),  // CO-哥伦比亚
    CountryRegion("+269", "eu", "KM", "ke1 mo2 luo2 yi1 si1 lan2 lian2 bang1 gong4 he2 guo2", "43"), // KM-科摩罗伊斯兰联邦共和国
    CountryRegion("+242", "eu", "CG", "gang1 guo3 gong4 he2 guo2", "44"), // CG-刚果共和国
    CountryRegion("+243", "eu", "DRC", "gang1 guo3 min2 zhu3 gong4 he2 guo2", "45"), // DRC-刚果民主共和国
    CountryRegion("+682", "us", "CK", "ku4 ke4 qun2 dao3", "46"), // CK-库克群岛
    CountryRegion("+506", "us", "CR", "ge1 si1 da2 li2 jia1", "47"), // CR-哥斯达黎加
    CountryRegion("+225", "eu", "KT", "ke1 te4 di2 wa3", "48"),  // KT-科特迪瓦
    CountryRegion("+385", "eu", "HR", "ke4 luo2 di4 ya4", "49"), // HR-克罗地亚
    CountryRegion("+53", "us", "CU", "gu3 ba1", "50"),          // CU-古巴
    CountryRegion("+357", "eu", "CY", "sai1 pu3 lu4 si1", "51"), // CY-塞浦路斯
    CountryRegion("+420", "eu", "CZ", "jie2 ke4", "52"),        // CZ-捷克
    CountryRegion("+45", "eu", "DK", "dan1 mai4", "53"),        // DK-丹麦
    CountryRegion("+253", "eu", "DJ", "ji2 bu4 ti2", "54"),     // DJ-吉布提
    CountryRegion("+1767", "as", "DM", "duo1 mi3 ni2 ke4", "55"), // DM-多米尼克
    CountryRegion("+1809", "us", "DO", "duo1 mi3 ni2 jia1 gong4 he2 guo2", "56"), // DO-多米尼加共和国
    CountryRegion("+593", "us", "EC", "e4 gua1 duo1 er3", "57"), // EC-厄瓜多尔
    CountryRegion("+20", "eu", "EG", "ai1 ji2", "58"),          // EG-埃及
    CountryRegion("+503", "us", "SV", "sa4 er3 wa3 duo1", "59"), // SV-萨尔瓦多
    CountryRegion("+372", "eu", "EE", "ai4 sha1 ni2 ya4", "60"), // EE-爱沙尼亚
    CountryRegion("+251", "eu", "ET", "ai1 sai1 e2 bi3 ya4", "61"), // ET-埃塞俄比亚
    CountryRegion("+298", "eu", "FO", "fa3 luo2 qun2 dao3", "62"), // FO-法罗群岛
    CountryRegion("+679", "us", "FJ", "fei3 ji4", "63"),        // FJ-斐济
    CountryRegion("+358", "eu", "FI", "fen1 lan2", "64"),       // FI-芬兰
    CountryRegion("+33", "eu", "FR", "fa3 guo2", "65"),         // FR-法国
    CountryRegion("+594", "us", "GF", "fa3 shu3 gui1 ya4 na4", "66"), // GF-法属圭亚那
    CountryRegion("+689", "as", "PF", "fa3 shu3 bo1 li4 ni2 xi1 ya4", "67"), // PF-法属波里尼西亚
    CountryRegion("+241", "eu", "GA", "jia1 peng2", "68"),      // GA-加蓬
    CountryRegion("+220", "eu", "GM", "gang1 bi3 ya4", "69"),   // GM-冈比亚
    CountryRegion("+995", "as", "GE", "ge2 lu3 ji2 ya4", "70"), // GE-格鲁吉亚
    CountryRegion("+49", "eu", "DE", "de2 guo2", "71"),         // DE-德国
    CountryRegion("+233", "eu", "GH", "jia1 na4", "72"),        // GH-加纳
    CountryRegion("+350", "eu", "GI", "zhi2 bu4 luo2 tuo2", "73"), // GI-直布罗陀
    CountryRegion("+30", "eu", "GR", "xi1 la4", "74"),          // GR-希腊
    CountryRegion("+299", "us", "GL", "ge2 ling2 lan2", "75"),  // GL-格陵兰
    CountryRegion("+1473", "as", "GD", "ge2 lin2 na4 da2", "76"), // GD-格林纳达
    CountryRegion("+590", "us", "GP", "gua1 de2 luo2 pu3 dao3", "77"), // GP-瓜德罗普岛
    CountryRegion("+1671", "us", "GU", "guan1 dao3", "78"),     // GU-关岛
    CountryRegion("+502", "us", "GT", "wei1 di4 ma3 la1", "79"), // GT-危地马拉
    CountryRegion("+240", "eu", "GN", "chi4 dao4 ji3 nei4 ya4", "80"), // GN-赤道几内亚
    CountryRegion("+44", "eu", "", "gen1 xi1 dao3", "81"),      // GGY-根西岛
    CountryRegion("+224", "eu", "GN", "ji3 nei4 ya4", "82"),    // GN-几内亚
    CountryRegion("+592", "us", "GY", "gui1 ya4 na4", "83"),    // GY-圭亚那
    CountryRegion("+509", "us", "HT", "hai3 di4", "84"),        // HT-海地
    CountryRegion("+504", "us", "HN", "hong2 dou1 la1 si1", "85"), // HN-洪都拉斯
    CountryRegion("+852", "as", "HK", "xiang1 gang3", "86"),    // HK-香港
    CountryRegion("+95", "as", "MM", "mian3 dian4", "87"),      // MM-缅甸
    CountryRegion("+36", "eu", "HU", "xiong1 ya2 li4", "88"),   // HU-匈牙利
    CountryRegion("+354", "eu", "IS", "bing1 dao3", "89"),      // IS-冰岛
    CountryRegion("+91", "as", "IN", "yin4 du4", "90"),         // IN-印度
    CountryRegion("+62", "as", "ID", "yin4 du4 ni2 xi1 ya4", "91"), // ID-印度尼西亚
    CountryRegion("+98", "as", "IR", "yi1 lang3", "92"),        // IR-伊朗
    CountryRegion("+964", "as", "IQ", "yi1 la1 ke4 gong4 he2 guo2", "93"), // IQ-伊拉克共和国
    CountryRegion("+353", "eu", "IE", "ai4 er3 lan2", "94"),    // IE-爱尔兰
    CountryRegion("+44", "eu", "", "ma3 en1 dao3", "95"),       // IMN-马恩岛
    CountryRegion("+972", "as", "IL", "yi3 se4 lie4", "96"),    // IL-以色列
    CountryRegion("+39", "eu", "IT", "yi4 da4 li4", "97"),      // IT-意大利
    CountryRegion("+1876", "us", "JM", "ya2 mai3 jia1", "98"),  // JM-牙买加
    CountryRegion("+81", "as", "JP", "ri4 ben3", "99"),         // JP-日本
    CountryRegion("+44", "eu", "", "ze2 xi1 dao3", "100"),      // JEY-泽西岛
    CountryRegion("+962", "as", "JO", "yue1 dan4", "101"),      // JO-约旦
    CountryRegion("+7", "eu", "KZ", "ha1 sa4 ke4 si1 tan3 gong4 he2 guo2", "102"), // KZ-哈萨克斯坦共和国
    CountryRegion("+254", "eu", "KE", "ken3 ni2 ya4", "103"),   // KE-肯尼亚
    CountryRegion("+383", "eu", "MC", "ke1 suo3 wo4", "104"),   // MC-科索沃
    CountryRegion("+965", "as", "KW", "ke1 wei1 te4", "105"),   // KW-科威特
    CountryRegion("+996", "as", "KG", "ji2 er3 ji2 si1 tan3", "106"), // KG-吉尔吉斯坦
    CountryRegion("+856", "as", "LA", "lao3 wo1", "107"),       // LA-老挝
    CountryRegion("+371", "eu", "LV", "la1 tuo1 wei2 ya4", "108"), // LV-拉脱维亚
    CountryRegion("+961", "as", "LB", "li2 ba1 nen4", "109"),   // LB-黎巴嫩
    CountryRegion("+266", "eu", "LS", "lai2 suo3 tuo1", "110"), // LS-莱索托
    CountryRegion("+231", "eu", "LR", "li4 bi3 li3 ya4", "111"), // LR-利比里亚
    CountryRegion("+218", "eu", "LY", "li4 bi3 ya4", "112"),    // LY-利比亚
    CountryRegion("+423", "eu", "LI", "lie4 zhi1 dun1 shi4 deng1", "113"), // LI-列支顿士登
    CountryRegion("+370", "eu", "LT", "li4 tao2 wan3", "114"),  // LT-立陶宛
    CountryRegion("+352", "eu", "LU", "lu2 sen1 bao3", "115"),  // LU-卢森堡
    CountryRegion("+853", "as", "MO", "ao4 men2", "116"),       // MO-澳门
    CountryRegion("+389", "eu", "MK", "ma3 qi2 dun4 gong4 he2 guo2", "117"), // MK-马其顿共和国
    CountryRegion("+261", "eu", "MG", "ma3 da2 jia1 si1 jia1", "118"), // MG-马达加斯加
    CountryRegion("+265", "eu", "MW", "ma3 la1 wei2", "119"),   // MW-马拉维
    CountryRegion("+60", "as", "MY", "ma3 lai2 xi1 ya4", "120"),// MY-马来西亚
    CountryRegion("+960", "as", "MV", "ma3 er3 dai4 fu1", "121"),// MV-马尔代夫
    CountryRegion("+223", "eu", "ML", "ma3 li3", "122"),        // ML-马里
    CountryRegion("+356", "eu", "MT", "ma3 er3 ta1", "123"),    // MT-马尔他
    CountryRegion("+596", "us", "MQ", "ma3 ti2 ni2 ke4", "124"),// MQ-马提尼克
    CountryRegion("+222", "eu", "MR", "mao2 li4 ta3 ni2 ya4", "125"), // MR-毛里塔尼亚
    CountryRegion("+230", "eu", "MU", "mao2 li3 qiu2 si1", "126"), // MU-毛里求斯
    CountryRegion("+262", "eu", "YT", "ma3 yue1 te4 dao3", "127"), // YT-马约特岛
    CountryRegion("+52", "us", "MX", "mo4 xi1 ge1", "128"),     // MX-墨西哥
    CountryRegion("+373", "eu", "MD", "mo2 er3 duo1 wa3", "129"), // MD-摩尔多瓦
    CountryRegion("+377", "eu", "MC", "mo2 na4 ge1", "130"),    // MC-摩纳哥
    CountryRegion("+976", "as", "MN", "meng1 gu3", "131"),      // MN-蒙古
    CountryRegion("+382", "as", "ME", "hei1 shan1 gong4 he2 guo2", "132"), // ME-黑山共和国
    CountryRegion("+1664", "as", "MS", "meng1 te4 sai1 la1 te4 dao3", "133"), // MS-蒙特塞拉特岛
    CountryRegion("+212", "eu", "MA", "mo2 luo4 ge1", "134"),   // MA-摩洛哥
    CountryRegion("+258", "eu", "MZ", "mo4 sang1 bi3 ke4", "135"),// MZ-莫桑比克
    CountryRegion("+264", "eu", "NA", "na4 mi3 bi3 ya4", "136"),// NA-纳米比亚
    CountryRegion("+977", "as", "NP", "ni2 bo2 er3", "137"),    // NP-尼泊尔
    CountryRegion("+31", "eu", "NL", "he2 lan2", "138"),        // NL-荷兰
    CountryRegion("+599", "as", "AN", "he2 shu3 an1 de5 lie4 si1", "139"), // AN-荷属安德列斯
    CountryRegion("+687", "as", "NC", "xin1 ka1 li3 duo1 ni2 ya4", "140"),// NC-新喀里多尼亚
    CountryRegion("+64", "us", "NZ", "xin1 xi1 lan2", "141"),   // NZ-新西兰
    CountryRegion("+505", "us", "NI", "ni2 jia1 la1 gua1", "142"),// NI-尼加拉瓜
    CountryRegion("+227", "eu", "NE", "ni2 ri4 er3", "143"),    // NE-尼日尔
    CountryRegion("+234", "eu", "NG", "ni2 ri4 li4 ya4", "144"),// NG-尼日利亚
    CountryRegion("+47", "eu", "NO", "nuo2 wei1", "145"),       // NO-挪威
    CountryRegion("+968", "as", "OM", "a1 man4", "146"),        // OM-阿曼
    CountryRegion("+92", "as", "PK", "ba1 ji1 si1 tan3", "147"),// PK-巴基斯坦
    CountryRegion("+970", "as", "BL", "ba1 le4 si1 tan3", "148"),// BL-巴勒斯坦
    CountryRegion("+507", "us", "PA", "ba1 na2 ma3", "149"),    // PA-巴拿马
    CountryRegion("+675", "as", "PG", "ba1 bu4 ya4 xin1 ji3 nei4 ya4", "150"), // PG-巴布亚新几内亚
    CountryRegion("+595", "us", "PY", "ba1 la1 gui1", "151"),   // PY-巴拉圭
    CountryRegion("+51", "us", "PE", "bi4 lu3", "152"),         // PE-秘鲁
    CountryRegion("+63", "as", "PH", "fei1 lv4 bin1", "153"),   // PH-菲律宾
    CountryRegion("+48", "eu", "PL", "bo1 lan2", "154"),        // PL-波兰
    CountryRegion("+351", "eu", "PT", "pu2 tao2 ya2", "155"),   // PT-葡萄牙
    CountryRegion("+1", "us", "PR", "bo1 duo1 li2 ge4", "156"), // PR-波多黎各
    CountryRegion("+974", "as", "QA", "ka3 ta3 er3", "157"),    // QA-卡塔尔
    CountryRegion("+262", "eu", "YT", "liu2 ni2 wang4", "158"), // YT-留尼旺
    CountryRegion("+40", "eu", "RO", "luo2 ma3 ni2 ya4", "159"),// RO-罗马尼亚
    CountryRegion("+7", "eu", "RU", "e2 luo2 si1", "160"),      // RU-俄罗斯
    CountryRegion("+250", "eu", "RW", "lu2 wang4 da2", "161"),  // RW-卢旺达
    CountryRegion("+684", "us", "", "dong1 sa4 mo2 ya4 ( mei3 )", "162"), // ASM-东萨摩亚（美）
    CountryRegion("+685", "us", "WS", "xi1 sa4 mo2 ya4", "163"),// WS-西萨摩亚
    CountryRegion("+378", "eu", "SM", "sheng4 ma3 li4 nuo4", "164"), // SM-圣马利诺
    CountryRegion("+239", "eu", "ST", "sheng4 duo1 mei3 he2 pu3 lin2 xi1 bi3", "165"), // ST-圣多美和普林西比
    CountryRegion("+966", "as", "SA", "sha1 te4 a1 la1 bo2", "166"), // SA-沙特阿拉伯
    CountryRegion("+221", "eu", "SN", "sai1 nei4 jia1 er3", "167"), // SN-塞内加尔
    CountryRegion("+381", "eu", "RS", "sai1 er3 wei2 ya4", "168"), // RS-塞尔维亚
    CountryRegion("+248", "eu", "SC", "sai1 she2 er3", "169"),  // SC-塞舌尔
    CountryRegion("+232", "eu", "SL", "sai1 la1 li4 ang2", "170"), // SL-塞拉利昂
    CountryRegion("+65", "as", "SG", "xin1 jia1 po1", "171"),   // SG-新加坡
    CountryRegion("+421", "eu", "SK", "si1 luo4 fa2 ke4", "172"), // SK-斯洛伐克
    CountryRegion("+386", "eu", "SI", "si1 luo4 wen2 ni2 ya4", "173"), // SI-斯洛文尼亚
    CountryRegion("+27", "eu", "ZA", "nan2 fei1", "174"),       // ZA-南非
    CountryRegion("+82", "as", "KR", "han2 guo2", "175"),       // KR-韩国
    CountryRegion("+34", "eu", "ES", "xi1 ban1 ya2", "176"),    // ES-西班牙
    CountryRegion("+94", "as", "LK", "si1 li3 lan2 ka3", "177"),// LK-斯里兰卡
    CountryRegion("+1869", "as", "KN", "sheng4 ji1 ci2 he2 ni2 wei2 si1", "178"), // KN-圣基茨和尼维斯
    CountryRegion("+1758", "us", "LC", "sheng4 lu2 xi1 ya4", "179"), // LC-圣卢西亚
    CountryRegion("+1784", "as", "VC", "sheng4 wen2 sen1 te4", "180"), // VC-圣文森特
    CountryRegion("+249", "eu", "SD", "su1 dan1", "181"),       // SD-苏丹
    CountryRegion("+597", "us", "SR", "su1 li3 nan2", "182"),   // SR-苏里南
    CountryRegion("+268", "eu", "SZ", "si1 wei1 shi4 lan2", "183"), // SZ-斯威士兰
    CountryRegion("+46", "eu", "SE", "rui4 dian3", "184"),      // SE-瑞典
    CountryRegion("+41", "eu", "CH", "rui4 shi4", "185"),       // CH-瑞士
    CountryRegion("+963", "as", "SY", "xu4 li4 ya4", "186"),    // SY-叙利亚
    CountryRegion("+886", "as", "TW", "tai2 wan1", "187"),      // TW-台湾
    CountryRegion("+992", "as", "TJ", "ta3 ji2 ke4 si1 tan3", "188"), // TJ-塔吉克斯坦
    CountryRegion("+255", "eu", "TZ", "tan3 sang1 ni2 ya4", "189"), // TZ-坦桑尼亚
    CountryRegion("+66", "as", "TH", "tai4 guo2", "190"),       // TH-泰国
    CountryRegion("+670", "as", "TL", "dong1 di4 wen4", "191"), // TL-东帝文
    CountryRegion("+228", "eu", "TG", "duo1 ge1", "192"),       // TG-多哥
    CountryRegion("+676", "us", "TO", "tang1 jia1", "193"),     // TO-汤加
    CountryRegion("+1868", "us", "TT", "te4 li4 ni2 da2 he2 duo1 ba1 ge1", "194"), // TT-特里尼达和多巴哥
    CountryRegion("+216", "eu", "TN", "tu1 ni2 si1", "195"),    // TN-突尼西
    CountryRegion("+90", "as", "TR", "tu3 er3 qi2", "196"),     // TR-土耳其
    CountryRegion("+993", "as", "TM", "tu3 ku4 man4 si1 tan3", "197"), // TM-土库曼斯坦
    CountryRegion("+1649", "as", "TC", "te4 ke4 si1 he2 kai3 ke1 si1 qun2 dao3", "198"), // TC-特科斯和凯科斯群岛
    CountryRegion("+256", "eu", "UG", "wu1 gan1 da2", "199"),   // UG-乌干达
    CountryRegion("+380", "eu", "UA", "wu1 ke4 lan2", "200"),   // UA-乌克兰
    CountryRegion("+971", "as", "AE", "a1 la1 bo2 lian2 he2 qiu2 chang2 guo2", "201"), // AE-阿拉伯联合酋长国
    CountryRegion("+44", "eu", "GB", "ying1 guo2", "202"),      // GB-英国
    CountryRegion("+1", "us", "US", "mei3 guo2", "203"),        // US-美国
    CountryRegion("+598", "us", "UY", "wu4 la5 gui1", "204"),   // UY-乌拉圭
    CountryRegion("+998", "as", "UZ", "wu1 zi1 bie2 ke4 si1 tan3", "205"), // UZ-乌兹别克斯坦
    CountryRegion("+678", "us", "VU", "wa3 nu3 a1 tu2", "206"), // VU-瓦努阿图
    CountryRegion("+58", "us", "VE", "wei3 nei4 rui4 la1", "207"),// VE-委内瑞拉
    CountryRegion("+84", "as", "VN", "yue4 nan2", "208"),       // VN-越南
    CountryRegion("+1340", "as", "VI", "wei2 er3 ke4 qun2 dao3", "209"), // VI-维尔京群岛（美）
    CountryRegion("+967", "as", "YE", "ye3 men2", "210"),       // YE-也门
    CountryRegion("+260", "eu", "ZM", "zan4 bi3 ya4", "211"),   // ZM-赞比亚
    CountryRegion("+263", "eu", "ZW", "jin1 ba1 bu4 wei2", "212"), // ZW-津巴布韦
)

/**
 * Returns the shared list itself, not a copy. The list is a read-only List built by listOf, so
 * callers see the full table in the order declared above, including rows that share a dial code
 * such as the several "+44" and "+1" entries. Any caller that shows these rows or looks them up by
 * code has to expect those duplicates and entries with an empty third field.
 */
fun getCountryRegionList(): List<CountryRegion> {
    return CountryRegionList
}

/**
 * 区号转区域
 */
fun countryCode2Region(countryCode: String): String {
    // Exact string match on the dial code, first row wins. Whitespace, a missing "+" or extra
    // digits give no match, for example "86" instead of "+86", or "+1 264" instead of "+1264". An
    // unmatched or empty code falls back to "eu", so an unknown code cannot be told apart from a
    // real "eu" country such as "+33". Worked examples: "+86" gives "cn", "+1264" gives "us",
    // "+1441" gives "as", "+999" gives "eu". The search is linear over about 212 rows on every
    // call.
    return CountryRegionList.firstOrNull { it.countryCode == countryCode }?.region ?: "eu"
}
