package com.veltaFen;

public final class R {

    public static final class drawable {
        private drawable() {}

        public static int shape_red_dot = 2131231684;

        public static int shared = 2131231685;

        public static int shared_offline = 2131231686;

        public static int shared_scene = 2131231687;

        public static int showers = 2131231688;

        public static int silence = 2131231689;

        public static int silence_show = 2131231690;

        public static int simple_air_condition = 2131231691;

        public static int simple_air_condition_offline = 2131231692;

        public static int simple_button1 = 2131231693;

        public static int simple_button1_offline = 2131231694;

        public static int simple_button2 = 2131231695;

        public static int simple_button2_off = 2131231696;

        public static int simple_button2_offline = 2131231697;

        public static int simple_button3 = 2131231698;

        public static int simple_button3_off = 2131231699;

        public static int simple_button3_offline = 2131231700;

        public static int simple_button4 = 2131231701;

        public static int simple_button4_off = 2131231702;

        public static int simple_button4_offline = 2131231703;

        public static int simple_click = 2131231704;

        public static int simple_click_offline = 2131231705;

        public static int simple_curtain = 2131231706;

        public static int simple_curtain_offline = 2131231707;

        public static int simple_fan_light = 2131231708;

        public static int simple_fan_light_off = 2131231709;

        public static int simple_fan_light_offline = 2131231710;

        public static int simple_five_color = 2131231711;

        public static int simple_five_color_off = 2131231712;

        public static int simple_five_color_offline = 2131231713;

        public static int simple_light = 2131231714;

        public static int simple_light_off = 2131231715;

        public static int simple_light_offline = 2131231716;

        public static int simple_lock = 2131231717;

        public static int simple_lock_offline = 2131231718;

        public static int simple_music_player = 2131231719;

        public static int simple_music_player_off = 2131231720;

        public static int simple_music_player_offline = 2131231721;

        public static int simple_nspanel = 2131231722;

        public static int simple_nspanel_offline = 2131231723;

        public static int simple_power_socket_off = 2131231724;

        public static int simple_power_socket_on = 2131231725;

        public static int simple_repeater = 2131231726;

        public static int simple_repeater_offline = 2131231727;

        public static int simple_rf_bridge = 2131231728;

        public static int simple_rf_bridge_offline = 2131231729;

        public static int simple_socket = 2131231730;

        public static int simple_socket_off = 2131231731;

        public static int simple_socket_offline = 2131231732;

        public static int simple_switch1 = 2131231733;

        public static int simple_switch1_offline = 2131231734;

        public static int simple_switch2 = 2131231735;

        public static int simple_switch2_off = 2131231736;

        public static int simple_switch2_offline = 2131231737;

        public static int simple_switch3 = 2131231738;

        public static int simple_switch3_off = 2131231739;

        public static int simple_switch3_offline = 2131231740;

        public static int simple_switch4 = 2131231741;

        public static int simple_switch4_off = 2131231742;

        public static int simple_switch4_offline = 2131231743;

        public static int simple_tem_hum = 2131231744;

        public static int simple_tem_hum_offline = 2131231745;

        public static int simple_temp_humi = 2131231746;

        public static int simple_temp_humi_offline = 2131231747;

        public static int simple_thermostat = 2131231748;

        public static int simple_thermostat_offline = 2131231749;

        public static int simple_two_color = 2131231750;

        public static int simple_two_color_off = 2131231751;

        public static int simple_two_color_offline = 2131231752;

        public static int simple_uiid_190 = 2131231753;

        public static int simple_uiid_190_offline = 2131231754;

        public static int simple_zigbee_curtain = 2131231755;

        public static int simple_zigbee_curtain_offline = 2131231756;

        public static int siren = 2131231757;

        public static int siren_offline = 2131231758;

        public static int sleep = 2131231759;

        public static int sleet = 2131231760;

        public static int smog = 2131231761;

        public static int smoke_sensor = 2131231762;

        public static int smoke_sensor_detail = 2131231763;

        public static int smoke_sensor_offline = 2131231764;

        public static int snow = 2131231765;

        public static int snow_background_image = 2131231766;

        public static int snow_background_image_land = 2131231767;

        public static int snow_background_image_portrait = 2131231768;

        public static int socket = 2131231769;

        public static int socket_offline = 2131231770;

        public static int soft_light = 2131231771;

        public static int sound_off = 2131231772;

        public static int sound_on = 2131231773;

        public static int speed_icon = 2131231774;

        public static int splash = 2131231775;

        public static int splash_landscape_pre = 2131231776;

        public static int splash_pre = 2131231777;

        public static int spring = 2131231778;

        public static int spring_main = 2131231779;

        public static int spring_main_land = 2131231780;

        public static int spring_main_portrait = 2131231781;

        public static int starburst = 2131231782;

        public static int status_bar_bluetooth = 2131231783;

        public static int status_bar_wifi = 2131231784;

        public static int status_bar_wifi_offline = 2131231785;

        public static int sub = 2131231786;

        public static int sub_selected = 2131231787;

        public static int summer = 2131231788;

        public static int summer_main = 2131231789;

        public static int summer_main_land = 2131231790;

        public static int summer_main_portrait = 2131231791;

        public static int sun_background_image = 2131231792;

        public static int sun_background_image_land = 2131231793;

        public static int sun_background_image_portrait = 2131231794;

        public static int sunny = 2131231795;

        public static int sunny_cloudy = 2131231796;

        public static int suspension_point = 2131231797;

        public static int suspension_point_offline = 2131231798;

        public static int switch1 = 2131231799;

        public static int switch1_detail = 2131231800;

        public static int switch1_offline = 2131231801;

        public static int switch2 = 2131231802;

        public static int switch2_detail = 2131231803;

        public static int switch2_off = 2131231804;

        public static int switch2_offline = 2131231805;

        public static int switch3 = 2131231806;

        public static int switch3_detail = 2131231807;

        public static int switch3_off = 2131231808;

        public static int switch3_offline = 2131231809;

        public static int switch4 = 2131231810;

        public static int switch4_detail = 2131231811;

        public static int switch4_off = 2131231812;

        public static int switch4_offline = 2131231813;

        public static int switch_off = 2131231814;

        public static int switch_on = 2131231815;

        public static int system = 2131231816;

        public static int t_showers = 2131231817;

        public static int t_storms = 2131231818;

        public static int tab_ic_co_2 = 2131231819;

        public static int tab_ic_hum = 2131231820;

        public static int tab_ic_pm25 = 2131231821;

        public static int tab_ic_pm_10 = 2131231822;

        public static int tab_ic_pm_2_5 = 2131231823;

        public static int tab_ic_pressure = 2131231824;

        public static int tab_ic_tem = 2131231825;

        public static int tab_ic_tvoc = 2131231826;

        public static int tc_away_preference = 2131231827;

        public static int tc_cold_state = 2131231828;

        public static int tc_comfort_preference = 2131231829;

        public static int tc_empty_simple = 2131231830;

        public static int tc_energy_preference = 2131231831;

        public static int tc_home_preference = 2131231832;

        public static int tc_hot_state = 2131231833;

        public static int tc_ic_auto_off = 2131231834;

        public static int tc_ic_auto_off_bg = 2131231835;

        public static int tc_ic_auto_off_bg_4inch = 2131231836;

        public static int tc_ic_auto_on = 2131231837;

        public static int tc_ic_auto_on_bg = 2131231838;

        public static int tc_ic_auto_on_bg_4inch = 2131231839;

        public static int tc_ic_boost_off = 2131231840;

        public static int tc_ic_boost_off_bg = 2131231841;

        public static int tc_ic_boost_on = 2131231842;

        public static int tc_ic_boost_on_bg = 2131231843;

        public static int tc_ic_chart = 2131231844;

        public static int tc_ic_humidity_on = 2131231845;

        public static int tc_ic_indicator_on = 2131231846;

        public static int tc_ic_lock = 2131231847;

        public static int tc_ic_manual_off = 2131231848;

        public static int tc_ic_manual_off_bg = 2131231849;

        public static int tc_ic_manual_off_bg_4inch = 2131231850;

        public static int tc_ic_manual_on = 2131231851;

        public static int tc_ic_manual_on_bg = 2131231852;

        public static int tc_ic_manual_on_bg_4inch = 2131231853;

        public static int tc_ic_more = 2131231854;

        public static int tc_ic_more_up = 2131231855;

        public static int tc_ic_power_off = 2131231856;

        public static int tc_ic_power_off_bg = 2131231857;

        public static int tc_ic_power_off_bg_4inch = 2131231858;

        public static int tc_ic_power_on = 2131231859;

        public static int tc_ic_power_on_bg = 2131231860;

        public static int tc_ic_power_on_bg_4inch = 2131231861;

        public static int tc_ic_select = 2131231862;

        public static int tc_ic_temperature_on = 2131231863;

        public static int tc_ic_un_select = 2131231864;

        public static int tc_ic_unlock = 2131231865;

        public static int tc_ic_warning = 2131231866;

        public static int tc_list_icon_selector = 2131231867;

        public static int tc_lock_icon_selector = 2131231868;

        public static int tc_popup_bg = 2131231869;

        public static int tc_shape_popup = 2131231870;

        public static int tc_sleep_preference = 2131231871;

        public static int tem = 2131231872;

        public static int tem_hum = 2131231873;

        public static int tem_hum_detail = 2131231874;

        public static int tem_hum_offline = 2131231875;

        public static int tem_slot = 2131231876;

        public static int temp_humi = 2131231877;

        public static int temp_humi_offline = 2131231878;

        public static int temp_light_bg = 2131231879;

        public static int temp_off = 2131231880;

        public static int temp_on = 2131231881;

        public static int thermostas_system_boost_on = 2131231883;

        public static int thermostat = 2131231884;

        public static int thermostat_auto_off = 2131231885;

        public static int thermostat_auto_on = 2131231886;

        public static int thermostat_boost_off = 2131231887;

        public static int thermostat_boost_on = 2131231888;

        public static int thermostat_manual_off = 2131231889;

        public static int thermostat_manual_on = 2131231890;

        public static int thermostat_offline = 2131231891;

        public static int thermostat_system_add = 2131231892;

        public static int thermostat_system_boost = 2131231893;

        public static int thermostat_system_heat = 2131231894;

        public static int thermostat_system_heat_off = 2131231895;

        public static int thermostat_system_setting = 2131231896;

        public static int third_party = 2131231897;

        public static int third_party_offline = 2131231898;

        public static int thumb_circle = 2131231899;

        public static int thunder_background_image = 2131231900;

        public static int thunder_background_image_land = 2131231901;

        public static int thunder_background_image_portrait = 2131231902;

        public static int toast_fail = 2131231903;

        public static int toast_info = 2131231905;

        public static int toast_success = 2131231906;

        public static int toplayer_add_device = 2131231909;

        public static int toplayer_add_device_simple = 2131231910;

        public static int toplayer_app_list = 2131231911;

        public static int toplayer_app_list_simple = 2131231912;

        public static int toplayer_bind_gateway = 2131231913;

        public static int toplayer_bind_gateway_simple = 2131231914;

        public static int toplayer_camera = 2131231915;

        public static int toplayer_camera_simple = 2131231916;

        public static int toplayer_clock = 2131231917;

        public static int toplayer_clock_simple = 2131231918;

        public static int toplayer_f_droid = 2131231919;

        public static int toplayer_f_droid_simple = 2131231920;

        public static int toplayer_matter_bridge = 2131231921;

        public static int toplayer_matter_bridge_simple = 2131231922;

        public static int toplayer_message = 2131231923;

        public static int toplayer_message_simple = 2131231924;

        public static int toplayer_setting = 2131231925;

        public static int toplayer_setting_simple = 2131231926;

        public static int toplayer_theme = 2131231927;

        public static int toplayer_theme_simple = 2131231928;

        public static int toplayer_web_shortcut = 2131231929;

        public static int toplayer_web_shortcut_simple = 2131231930;

        public static int transparent_thumb = 2131231931;

        public static int ts_manual_off = 2131231932;

        public static int ts_manual_on = 2131231933;

        public static int ts_power_off = 2131231934;

        public static int ts_power_on = 2131231935;

        public static int ts_schdule_off = 2131231936;

        public static int ts_schdule_on = 2131231937;

        public static int turn_off = 2131231938;

        public static int turn_on = 2131231939;

        public static int two_color = 2131231940;

        public static int two_color_off = 2131231941;

        public static int two_color_offline = 2131231942;

        public static int uiid_126 = 2131231943;

        public static int uiid_126_offline = 2131231944;

        public static int uiid_14 = 2131231945;

        public static int uiid_14_offline = 2131231946;

        public static int uiid_24 = 2131231947;

        public static int uiid_24_offline = 2131231948;

        public static int uiid_32 = 2131231949;

        public static int uiid_32_offline = 2131231950;

        public static int uneffect = 2131231951;

        public static int upgrade = 2131231952;

        public static int upgrade_cms_background = 2131231953;

        public static int virtual = 2131231954;

        public static int virtual_offline = 2131231955;

        public static int voice = 2131231956;

        public static int voice_alert_btn = 2131231957;

        public static int warm_light = 2131231958;

        public static int water_value_bg_work_mode = 2131231959;

        public static int weather = 2131231960;

        public static int web_view_input_bg = 2131231961;

        public static int web_view_progress_bg = 2131231962;

        public static int website_bg_blue = 2131231963;

        public static int website_bg_green = 2131231964;

        public static int website_bg_pp = 2131231965;

        public static int website_bg_yellow = 2131231966;

        public static int website_default_icon = 2131231967;

        public static int website_next = 2131231968;

        public static int website_null = 2131231969;

        public static int website_prev = 2131231970;

        public static int website_pull_down_portrait = 2131231971;

        public static int website_refresh = 2131231972;

        public static int wifi = 2131231974;

        public static int wifi_band_tag_bg = 2131231975;

        public static int wifi_detail_info = 2131231976;

        public static int windy = 2131231977;

        public static int winter = 2131231978;

        public static int winter_main = 2131231979;

        public static int winter_main_land = 2131231980;

        public static int winter_main_portrait = 2131231981;

        public static int wiper_light = 2131231982;

        public static int wireless_button = 2131231983;

        public static int wireless_button_detail = 2131231984;

        public static int wireless_button_offline = 2131231985;

        public static int work_light = 2131231986;

        public static int zigbee_curtain = 2131231987;

        public static int zigbee_curtain_detail = 2131231988;

        public static int zigbee_curtain_offline = 2131231989;

        public static int zigbee_offline = 2131231990;

        public static int zigbee_online = 2131231991;
    }

    public static final class id {

        public static int aboutAppUpdateView = 2131361806;

        public static int aboutAppUpdateWrapper = 2131361807;

        public static int aboutAppVersionView = 2131361808;

        public static int aboutAppVersionWrapper = 2131361809;

        public static int aboutCpuPercentTextView = 2131361810;

        public static int aboutMemoryPercentTextView = 2131361811;

        public static int aboutNsProAutoDownloadUpdateView = 2131361812;

        public static int aboutNsProAutoDownloadUpdateWrapper = 2131361813;

        public static int aboutNsProCpuAndMemoryWrapper = 2131361814;

        public static int aboutNsProCpuProgressView = 2131361815;

        public static int aboutNsProCpuProgressViewWrapper = 2131361816;

        public static int aboutNsProCpuWrapper = 2131361817;

        public static int aboutNsProFeedbackView = 2131361818;

        public static int aboutNsProFeedbackWrapper = 2131361819;

        public static int aboutNsProIdView = 2131361820;

        public static int aboutNsProIdWrapper = 2131361821;

        public static int aboutNsProMemoryProgressView = 2131361822;

        public static int aboutNsProMemoryProgressViewWrapper = 2131361823;

        public static int aboutNsProMemoryWrapper = 2131361824;

        public static int aboutNsProNameView = 2131361825;

        public static int aboutNsProNameWrapper = 2131361826;

        public static int aboutNsProNetIPView = 2131361827;

        public static int aboutNsProNetIPWrapper = 2131361828;

        public static int aboutRestoreCancelTextView = 2131361829;

        public static int aboutRestoreConfirmTextView = 2131361830;

        public static int aboutRestoreConfirmTipsTextView = 2131361831;

        public static int aboutRestoreDetailHeader = 2131361832;

        public static int aboutRestoreNoteTextView = 2131361833;

        public static int aboutRestoreTipsFirstLine = 2131361834;

        public static int aboutRestoreTipsSecondLine = 2131361835;

        public static int aboutRestoreTipsTextView = 2131361836;

        public static int aboutRestoreTipsThreeLine = 2131361837;

        public static int aboutSettingDetailHeader = 2131361838;

        public static int accountAboutCastLayout = 2131361874;

        public static int accountAboutCubeLayout = 2131361875;

        public static int accountBottomDesc = 2131361876;

        public static int accountCastLeftBottomImage = 2131361877;

        public static int accountCastOrCubeAboutText = 2131361878;

        public static int accountCastOrCubeCenterImage = 2131361879;

        public static int accountCubeLeftBottomImage = 2131361880;

        public static int accountHomeNameLayout = 2131361881;

        public static int accountNameLayout = 2131361882;

        public static int actionControl = 2131361884;

        public static int addCameraNavBar = 2131361908;

        public static int addDeviceDetailHeader = 2131361909;

        public static int addedContainer = 2131361910;

        public static int airQuality = 2131361911;

        public static int airQualityItem = 2131361912;

        public static int airQualityStatusEndText = 2131361913;

        public static int airQualityStatusStartText = 2131361914;

        public static int airQualityWrapper = 2131361915;

        public static int alarmItem = 2131361916;

        public static int allDayItem = 2131361920;

        public static int antifrostTempItem = 2131361928;

        public static int antifrostTempPicker = 2131361929;

        public static int appList = 2131361930;

        public static int arrowHum = 2131361932;

        public static int arrowIllumination = 2131361933;

        public static int arrowPressure = 2131361934;

        public static int arrowStepView = 2131361935;

        public static int arrowTemp = 2131361936;

        public static int autoButton = 2131361941;

        public static int autoCardDisabledView = 2131361942;

        public static int autoCardView = 2131361943;

        public static int autoControlContainer = 2131361947;

        public static int autoControlTipsCard = 2131361948;

        public static int autoIcon = 2131361949;

        public static int autoSearch = 2131361950;

        public static int autoText = 2131361951;

        public static int backDownload = 2131361954;

        public static int backgroundImage = 2131361955;

        public static int backgroundView = 2131361956;

        public static int badge = 2131361957;

        public static int bandTag = 2131361958;

        public static int bannerClose = 2131361959;

        public static int bannerContainer = 2131361960;

        public static int bannerDesc = 2131361961;

        public static int bannerIcon = 2131361962;

        public static int bannerMessage = 2131361963;

        public static int baseInfoCard = 2131361965;

        public static int bgIcon = 2131361971;

        public static int bleSettingDetailHeader = 2131361972;

        public static int bleSettingItemIncludeWrapper = 2131361973;

        public static int bleSettingSwitchItem = 2131361974;

        public static int bluetoothIcon = 2131361976;

        public static int boostButton = 2131361977;

        public static int boostIcon = 2131361978;

        public static int boostText = 2131361979;

        public static int borderContainer = 2131361980;

        public static int bottomButtons = 2131361982;

        public static int bottomIcon = 2131361983;

        public static int bottomInfoRow = 2131361984;

        public static int bottomText = 2131361985;

        public static int bottomTextBottomDesc = 2131361986;

        public static int bottomTextDesc = 2131361987;

        public static int bottomTextDescWrapper = 2131361988;

        public static int bottomTextTopDesc = 2131361989;

        public static int bottomTextWrapper = 2131361990;

        public static int bottom_info_container = 2131361991;

        public static int bps_text_view = 2131361996;

        public static int brightSlider = 2131361997;

        public static int brightSliderContainer = 2131361998;

        public static int brightSliderText = 2131361999;

        public static int browserCardContainer = 2131362000;

        public static int browserListContainer = 2131362001;

        public static int browserRecyclerView = 2131362002;

        public static int btn = 2131362003;

        public static int btnAdd = 2131362004;

        public static int btnAddSchedule = 2131362005;

        public static int btnAnswer = 2131362006;

        public static int btnAnswerContain = 2131362007;

        public static int btnCancel = 2131362008;

        public static int btnCelsius = 2131362009;

        public static int btnClearLog = 2131362010;

        public static int btnClose = 2131362011;

        public static int btnConfirm = 2131362012;

        public static int btnDecrease = 2131362013;

        public static int btnDelete = 2131362014;

        public static int btnFahrenheit = 2131362015;

        public static int btnHangup = 2131362016;

        public static int btnImport = 2131362017;

        public static int btnIncrease = 2131362018;

        public static int btnIncreaseTextSize = 2131362019;

        public static int btnIncreaseZoom = 2131362020;

        public static int btnLogin = 2131362021;

        public static int btnMessageBoard = 2131362022;

        public static int btnMinimize = 2131362023;

        public static int btnNavLeft = 2131362024;

        public static int btnNavOtherRightIcon = 2131362025;

        public static int btnNavOtherRightIconLayout = 2131362026;

        public static int btnNavRightIcon = 2131362027;

        public static int btnNavRightIconLayout = 2131362028;

        public static int btnReduceTextSize = 2131362029;

        public static int btnReduceZoom = 2131362030;

        public static int btnRelayLog = 2131362031;

        public static int btnStartService = 2131362032;

        public static int btnStopService = 2131362033;

        public static int btnVolume = 2131362034;

        public static int btn_back = 2131362035;

        public static int btn_layout = 2131362036;

        public static int btn_speed_auto = 2131362037;

        public static int btn_temp_minus = 2131362038;

        public static int btn_temp_plus = 2131362039;

        public static int btn_view = 2131362040;

        public static int buttonBlock = 2131362041;

        public static int buttonContainer = 2131362042;

        public static int buttonIcon = 2131362043;

        public static int buttonText = 2131362045;

        public static int buttonUpDown = 2131362046;

        public static int buttonView = 2131362047;

        public static int button_container = 2131362048;

        public static int buttonsContainer = 2131362049;

        public static int callsButton = 2131362052;

        public static int cameraButton = 2131362053;

        public static int cameraListNavBar = 2131362054;

        public static int cameraName = 2131362055;
    }
}
