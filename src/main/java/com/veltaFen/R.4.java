package com.veltaFen;

public final class R {

  public static final class xml {
    public static int accessibility_service_config = 2132082688;

    public static int backup_rules = 2132082689;

    public static int data_extraction_rules = 2132082690;

    public static int locale_config = 2132082691;

    public static int simple_dream = 2132082692;
    private xml() {}
  }

  public static final class string {
    public static int UPGRADE_APP_DIALOG_TITLE = 2131886833;

    public static int UPGRADE_BTN_TEXT = 2131886834;

    public static int UPGRADE_ROM_DIALOG_DESC = 2131886835;

    public static int UPGRADE_ROM_DIALOG_TITLE = 2131886836;

    public static int UPLOAD_MORE_CUSTOM_RINGTONE_TIPS = 2131886837;

    public static int UV_EXTREMELY_HIGH = 2131886838;

    public static int UV_HIGH = 2131886839;

    public static int UV_INDEX = 2131886840;

    public static int UV_LEVEL = 2131886841;

    public static int UV_LOW = 2131886842;

    public static int UV_MEDIUM = 2131886843;

    public static int UV_VERY_HIGH = 2131886844;

    public static int VIEW = 2131886845;

    public static int VIEW_MORE_IN_APP = 2131886846;

    public static int VIRTUAL_DEVICE_DOUBLE_TAP = 2131886847;

    public static int VIRTUAL_DEVICE_LONG_PRESS = 2131886848;

    public static int VIRTUAL_DEVICE_SINGLE_TAP = 2131886849;

    public static int VISITOR_TIPS = 2131886850;

    public static int VOICE_CALL = 2131886851;

    public static int VOICE_CALLS = 2131886852;

    public static int VOLUME = 2131886853;

    public static int VOLUME_CHOOSE_MUTE = 2131886854;

    public static int VOLUME_G = 2131886855;

    public static int VOLUME_L = 2131886856;

    public static int VOLUME_REMAINING = 2131886857;

    public static int WAKE_ON_PROXIMITY = 2131886858;

    public static int WARM_LIGHT = 2131886859;

    public static int WATER_DRIPPING = 2131886860;

    public static int WATER_LEAK_ALERT = 2131886861;

    public static int WATER_SHORTAGE_ALERT = 2131886862;

    public static int WATER_WORK_MODE_AUTO = 2131886863;

    public static int WATER_WORK_MODE_MANUAL = 2131886864;

    public static int WATER_WORK_MODE_TIPS = 2131886865;

    public static int WEATHER = 2131886866;

    public static int WEATHER_CITY_TIPS = 2131886867;

    public static int WEATHER_FORECAST_LIMIT = 2131886868;

    public static int WEATHER_SETTINGS = 2131886869;

    public static int WEATHER_UPDATED_TIME = 2131886870;

    public static int WEBPAGES = 2131886871;

    public static int WEB_SHORTCUT = 2131886872;

    public static int WEB_SHORTCUT_FONT_SIZE = 2131886873;

    public static int WEB_SHORTCUT_NULL = 2131886874;

    public static int WEB_SHORTCUT_URL_NOT_AVAILABLE = 2131886875;

    public static int WEB_SHORTCUT_ZOOM_SIZE = 2131886876;

    public static int WEB_VIEW_NAVIGATION = 2131886877;

    public static int WED = 2131886878;

    public static int WEDNESDAY = 2131886879;

    public static int WHEN_HUMIDITY = 2131886880;

    public static int WHEN_TEMPERATURE = 2131886881;

    public static int WIFI_MOTION = 2131886882;

    public static int WIFI_MOTION_NONE = 2131886883;

    public static int WIFI_SIGNAL_NOT_STABLE = 2131886884;

    public static int WIND = 2131886885;

    public static int WINDY = 2131886886;

    public static int WIND_DIRECTION = 2131886887;

    public static int WIND_DIR_E = 2131886888;

    public static int WIND_DIR_N = 2131886889;

    public static int WIND_DIR_NE = 2131886890;

    public static int WIND_DIR_NW = 2131886891;

    public static int WIND_DIR_S = 2131886892;

    public static int WIND_DIR_SE = 2131886893;

    public static int WIND_DIR_SW = 2131886894;

    public static int WIND_DIR_W = 2131886895;

    public static int WIND_SPEED = 2131886896;

    public static int WIND_SPEED_NOT_ADJUST_IN_AUTO_OR_DRY = 2131886897;

    public static int WIPER_LIGHT = 2131886898;

    public static int WIRELESS_NETWORK = 2131886899;

    public static int X_NUM_CLICKED = 2131886900;

    public static int ZIGBEE_IN_SEACHING = 2131886901;

    public static int accessibility_service_back_home = 2131886929;

    public static int accessibility_service_back_home_description = 2131886930;

    public static int app_name = 2131886932;

    public static int armedDesc = 2131886934;

    public static int auto = 2131886939;

    public static int cameraDesc = 2131886954;

    public static int defaultDate = 2131886959;

    public static int defaultHour = 2131886960;

    public static int defaultMinute = 2131886961;

    public static int defaultTemperature = 2131886962;

    public static int defaultTime = 2131886963;

    public static int manual = 2131887052;

    public static int voiceCallsDesc = 2131887197;

    public static int weatherIconDesc = 2131887198;

    public static int webshortcutDesc = 2131887199;
    private string() {}
  }

  public static final class style {
    public static int BannerDialogTheme = 2131951628;

    public static int CallingActivityTheme = 2131951905;

    public static int CustomDialogStyle = 2131951909;

    public static int DetailIconRound = 2131951910;

    public static int DeviceDetailHead = 2131951911;

    public static int DeviceDetailTempHumiChart = 2131951912;

    public static int DeviceDetailTempHumiContent = 2131951913;

    public static int DeviceDetailTempHumiTab = 2131951914;

    public static int EnergyChart = 2131951916;

    public static int FanLightMode = 2131951949;

    public static int GlobalLoadingStyle = 2131951950;

    public static int HorizontalCommonSliderSwitchShape = 2131951951;

    public static int ScreenBGSelectCircleIndicator = 2131952003;

    public static int ScreenBGSelectText = 2131952004;

    public static int ScreenBGSelectViewPager = 2131952005;

    public static int TCChartValue = 2131952068;

    public static int Theme_NSPanelPro = 2131952299;

    public static int Theme_NSPanelPro_NoActionBar = 2131952300;

    public static int TopLayerCardStyle = 2131952416;

    public static int TransparentDialog = 2131952417;

    public static int VerticalCommonSliderSwitchShape = 2131952418;

    public static int WebViewNavigationInput = 2131952419;
    private style() {}
  }

  public static final class styleable {
    public static int ArrowStepView_arrowWidth = 0;

    public static int ArrowStepView_completedColor = 1;

    public static int ArrowStepView_currentColor = 2;

    public static int ArrowStepView_currentStep = 3;

    public static int ArrowStepView_stepCount = 4;

    public static int ArrowStepView_stepHeight = 5;

    public static int ArrowStepView_unCompletedColor = 6;

    public static int CKCCTPalletView_cctPalletDisabled = 0;

    public static int CKCCTPalletView_circleVisible = 1;

    public static int CKCCTPalletView_customCCTPalletBackground = 2;

    public static int CKCCTPalletView_defaultTemperature = 3;

    public static int CKCCTPalletView_pointIcon = 4;

    public static int CKCCTPalletView_timeInterval = 5;

    public static int CKCCTPalletView_useYAxisCCT = 6;

    public static int CKColorPallet_circleHeight = 0;

    public static int CKColorPallet_circleWidth = 1;

    public static int CKColorPallet_colorPalletDisabled = 2;

    public static int CKColorPallet_customColorPalletBackground = 3;

    public static int CKColorPallet_defaultColor = 4;

    public static int CKColorPallet_defaultShowCircle = 5;

    public static int CKColorPallet_fixedSaturation = 6;

    public static int CKColorPallet_hueOnlyMode = 7;

    public static int CKColorPallet_rgbCircleVisible = 8;

    public static int CKColorPallet_rgbTimeInterval = 9;

    public static int CKColorPallet_useYAxisHue = 10;

    public static int CKSwitch_cKSwitchIsOn = 0;

    public static int CKTouchableItemGroup_groupCornerRadius = 0;

    public static int CKTouchableItemGroup_groupDividerLineColor = 1;

    public static int CKTouchableItemGroup_groupDividerLinePaddingHorizontal = 2;

    public static int CKTouchableItemGroup_groupShowDividerLine = 3;

    public static int CKTouchableItem_cornerRadius = 0;

    public static int CKTouchableItem_leftIconHeight = 1;

    public static int CKTouchableItem_leftIconRes = 2;

    public static int CKTouchableItem_leftIconShow = 3;

    public static int CKTouchableItem_leftIconWidth = 4;

    public static int CKTouchableItem_paddingVertical = 5;

    public static int CKTouchableItem_rightArrowHeight = 6;

    public static int CKTouchableItem_rightArrowRes = 7;

    public static int CKTouchableItem_rightArrowWidth = 8;

    public static int CKTouchableItem_rightDescText = 9;

    public static int CKTouchableItem_rightDescTextColor = 10;

    public static int CKTouchableItem_rightIconHeight = 11;

    public static int CKTouchableItem_rightIconRes = 12;

    public static int CKTouchableItem_rightIconWidth = 13;

    public static int CKTouchableItem_showCKSwitch = 14;

    public static int CKTouchableItem_showRightArrow = 15;

    public static int CKTouchableItem_showRightDesc = 16;

    public static int CKTouchableItem_showRightIcon = 17;

    public static int CKTouchableItem_showSubTitle = 18;

    public static int CKTouchableItem_subTitleText = 19;

    public static int CKTouchableItem_subTitleTextColor = 20;

    public static int CKTouchableItem_switchHeight = 21;

    public static int CKTouchableItem_switchIsOn = 22;

    public static int CKTouchableItem_switchWidth = 23;

    public static int CKTouchableItem_titleText = 24;

    public static int CKTouchableItem_titleTextColor = 25;

    public static int CircleButton_circleButtonFill = 0;

    public static int CircleButton_circleButtonText = 1;

    public static int CircleButton_circleButtonTextColor = 2;

    public static int CircleButton_circleButtonTextSize = 3;

    public static int CircleButton_disabled = 4;

    public static int CircleSlider_total = 0;

    public static int CircleSlider_value = 1;

    public static int ColumnChartView_CCBarSpacing = 0;

    public static int ColumnChartView_CCBarWidth = 1;

    public static int ColumnChartView_CCCornerRadius = 2;

    public static int ComfortInfoView_itemIconRes = 0;

    public static int ComfortInfoView_itemStatus = 1;

    public static int ComfortInfoView_itemValue = 2;

    public static int ComfortInfoView_itemValueTextColorByComfort = 3;

    public static int ComfortInfoView_levelADesc = 4;

    public static int ComfortInfoView_levelATextColor = 5;

    public static int ComfortInfoView_levelBDesc = 6;

    public static int ComfortInfoView_levelBTextColor = 7;

    public static int ComfortInfoView_levelCDesc = 8;

    public static int ComfortInfoView_levelCTextColor = 9;

    public static int ComfortInfoView_levelUnknownTextColor = 10;

    public static int CommonMask_maskColor = 0;

    public static int CommonMask_maskCornerRadius = 1;

    public static int CommonMask_maskStatus = 2;

    public static int CommonSliderWithIndicator_sliderThumbRadius = 0;

    public static int CommonSliderWithIndicator_sliderThumbStrokeWidth = 1;

    public static int CommonSlider_commonSliderDefaultValue = 0;

    public static int CommonSlider_commonSliderDirection = 1;

    public static int CommonSlider_commonSliderEnabled = 2;

    public static int CommonSlider_commonSliderForceShow = 3;

    public static int CommonSlider_commonSliderLeftBottomRadius = 4;

    public static int CommonSlider_commonSliderLeftTopRadius = 5;

    public static int CommonSlider_commonSliderMaxValue = 6;

    public static int CommonSlider_commonSliderMinValue = 7;

    public static int CommonSlider_commonSliderProgressColor = 8;

    public static int CommonSlider_commonSliderProgressGradientColors = 9;

    public static int CommonSlider_commonSliderProgressGradientPositions = 10;

    public static int CommonSlider_commonSliderRightBottomRadius = 11;

    public static int CommonSlider_commonSliderRightTopRadius = 12;

    public static int CommonSlider_commonSliderStep = 13;

    public static int CommonSlider_commonSliderTrackColor = 14;

    public static int CommonSlider_commonSliderTrackHeight = 15;

    public static int ShimmerLayout_duration = 0;

    public static int CustomNavBar_navBarBackgroundColor = 0;

    public static int CustomNavBar_navLeftIcon = 1;

    public static int CustomNavBar_navLeftIconTint = 2;

    public static int CustomNavBar_navOtherRightIcon = 3;

    public static int CustomNavBar_navOtherRightIconHeight = 4;

    public static int CustomNavBar_navOtherRightIconTint = 5;

    public static int CustomNavBar_navOtherRightIconWidth = 6;

    public static int CustomNavBar_navRightIcon = 7;

    public static int CustomNavBar_navRightIconHeight = 8;

    public static int CustomNavBar_navRightIconTint = 9;

    public static int CustomNavBar_navRightIconWidth = 10;

    public static int CustomNavBar_navRightText = 11;

    public static int CustomNavBar_navRightTextColor = 12;

    public static int CustomNavBar_navRightTextSize = 13;

    public static int CustomNavBar_navTitle = 14;

    public static int CustomNavBar_navTitleColor = 15;

    public static int CustomNavBar_navTitleSize = 16;

    public static int CustomNavBar_rightViewType = 17;

    public static int CustomNavBar_showLeftIcon = 18;

    public static int CustomNavBar_showOtherRightIcon = 19;

    public static int CustomSlider_customSliderForceShow = 0;

    public static int CustomSlider_customSliderProgressGradientColors = 1;

    public static int CustomSlider_customSliderProgressGradientPositions = 2;

    public static int CustomSlider_icon = 3;

    public static int CustomSlider_iconHeight = 4;

    public static int CustomSlider_iconWidth = 5;

    public static int CustomSlider_initialValue = 6;

    public static int CustomSlider_maxValue = 7;

    public static int CustomSlider_minValue = 8;

    public static int CustomSlider_percentTextSize = 9;

    public static int CustomSlider_unit = 10;

    public static int DataItemView_DIV_dataColor = 0;

    public static int DataItemView_DIV_dataTextSize = 1;

    public static int DataItemView_DIV_dataValue = 2;

    public static int DataItemView_DIV_title = 3;

    public static int DataItemView_DIV_titleColor = 4;

    public static int DataItemView_DIV_titleTextSize = 5;

    public static int DataItemView_DIV_unit = 6;

    public static int DataItemView_DIV_unitColor = 7;

    public static int DataItemView_DIV_unitTextSize = 8;

    public static int Empty_buttonText = 0;

    public static int Empty_imageHeight = 1;

    public static int Empty_imageRes = 2;

    public static int Empty_imageWidth = 3;

    public static int Empty_isButtonShow = 4;

    public static int Empty_isTipsShow = 5;

    public static int Empty_text = 6;

    public static int EnhancedSeekBar_esButtonSize = 0;

    public static int EnhancedSeekBar_esLabelTextSize = 1;

    public static int EnhancedSeekBar_esPreferenceIconSize = 2;

    public static int EnhancedSeekBar_esUnitTextSize = 3;

    public static int EnhancedSeekBar_esValueTextSize = 4;

    public static int HalfCircleSeekBar_enabled = 0;

    public static int HalfCircleSeekBar_maxProgress = 1;

    public static int HalfCircleSeekBar_minProgress = 2;

    public static int HalfCircleSeekBar_progress = 3;

    public static int HalfCircleSeekBar_progressColor = 4;

    public static int HalfCircleSeekBar_step = 5;

    public static int HalfCircleSeekBar_thumbColor = 6;

    public static int HalfCircleSeekBar_thumbRadius = 7;

    public static int HalfCircleSeekBar_trackColor = 8;

    public static int HalfCircleSeekBar_trackWidth = 9;

    public static int KeyPress_KeyPressDirection = 0;

    public static int MainClassicButton_mainClassicButtonIconHeight = 0;

    public static int MainClassicButton_mainClassicButtonIconRes = 1;

    public static int MainClassicButton_mainClassicButtonIconWidth = 2;

    public static int MainClassicButton_mainClassicButtonLayoutDirection = 3;

    public static int MainClassicButton_mainClassicButtonRadius = 4;

    public static int MainClassicButton_mainClassicButtonTitle = 5;

    public static int MainClassicButton_mainClassicButtonTitleTextSize = 6;

    public static int SecondaryNavigationBar_SNB_closeButtonHitSlop = 0;

    public static int SecondaryNavigationBar_SNB_titleText = 1;

    public static int SecondaryNavigationBar_SNB_titleTextColor = 2;

    public static int SecondaryNavigationBar_SNB_titleTextSize = 3;

    public static int SliderSwitch_sliderSwitchDirection = 0;

    public static int SliderSwitch_sliderSwitchIsOn = 1;

    public static int StatusBar_count = 0;

    public static int StatusBar_countShowable = 1;

    public static int StatusBar_title = 2;

    public static int TopLayerIndicator_topLayerIndicatorTheme = 0;

    public static int ToyLayerCard_toyLayerCardIconHeight = 0;

    public static int ToyLayerCard_toyLayerCardIconRes = 1;

    public static int ToyLayerCard_toyLayerCardIconWidth = 2;

    public static int ToyLayerCard_toyLayerCardRadius = 3;

    public static int ToyLayerCard_toyLayerCardTitle = 4;

    public static int ToyLayerCard_toyLayerCardTitleTextSize = 5;

    public static int WeekDaySelector_buttonCount = 0;

    public static int WeekDaySelector_buttonSize = 1;

    public static int WeekDaySelector_buttonSpacing = 2;

    public static int WeekDaySelector_buttonTextSize = 3;

    public static int WeekDaySelector_multiSelectEnabled = 4;

    public static int WeekDaySelector_selectedBackgroundColor = 5;

    public static int WeekDaySelector_selectedTextColor = 6;

    public static int WeekDaySelector_unselectedBackgroundColor = 7;

    public static int WeekDaySelector_unselectedStrokeColor = 8;

    public static int WeekDaySelector_unselectedStrokeWidth = 9;

    public static int WeekDaySelector_unselectedTextColor = 10;

    public static int[] ArrowStepView = {
      2130968661, 2130968955, 2130969004, 2130969006, 2130969887,
      2130969888, 2130970115
    };

    public static int[] CKCCTPalletView = {
      2130968788, 2130968841, 2130969011, 2130969036, 2130969698,
      2130970044, 2130970126
    };

    public static int[] CKColorPallet = {
      2130968839, 2130968842, 2130968908, 2130969013, 2130969029,
      2130969034, 2130969151, 2130969253, 2130969743, 2130969744,
      2130970127
    };

    public static int[] CKSwitch = {
      2130968768
    };

    public static int[] CKTouchableItem = {
      2130968989, 2130969423, 2130969424, 2130969425, 2130969426,
      2130969670, 2130969745, 2130969746, 2130969747, 2130969748,
      2130969749, 2130969750, 2130969751, 2130969752, 2130969797,
      2130969808, 2130969809, 2130969810, 2130969811, 2130969892,
      2130969893, 2130969912, 2130969913, 2130969918, 2130970061,
      2130970063
    };

    public static int[] CKTouchableItemGroup = {
      2130969224, 2130969225, 2130969226, 2130969227
    };

    public static int[] CircleButton = {
      2130968835, 2130968836, 2130968837, 2130968838, 2130969044
    };

    public static int[] CircleSlider = {
      2130970077, 2130970130
    };

    public static int[] ColumnChartView = {
      2130968576, 2130968577, 2130968578
    };

    public static int[] ComfortInfoView = {
      2130969300, 2130969317, 2130969325, 2130969326, 2130969427,
      2130969428, 2130969429, 2130969430, 2130969431, 2130969432,
      2130969433
    };

    public static int[] CommonMask = {
      2130969490, 2130969491, 2130969492
    };

    public static int[] CommonSlider = {
      2130968938, 2130968939, 2130968940, 2130968941, 2130968942,
      2130968943, 2130968944, 2130968945, 2130968946, 2130968947,
      2130968948, 2130968949, 2130968950, 2130968951, 2130968952,
      2130968953
    };

    public static int[] CommonSliderWithIndicator = {
      2130969844, 2130969845
    };

    public static int[] CustomNavBar = {
      2130969622, 2130969623, 2130969624, 2130969625, 2130969626,
      2130969627, 2130969628, 2130969629, 2130969630, 2130969631,
      2130969632, 2130969633, 2130969634, 2130969635, 2130969636,
      2130969637, 2130969638, 2130969753, 2130969803, 2130969806
    };

    public static int[] CustomSlider = {
      2130969021, 2130969022, 2130969023, 2130969254, 2130969257,
      2130969263, 2130969285, 2130969550, 2130969566, 2130969683,
      2130970116
    };

    public static int[] DataItemView = {
      2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
      2130968584, 2130968585, 2130968586, 2130968587
    };

    public static int[] Empty = {
      2130968763, 2130969268, 2130969271, 2130969273, 2130969287,
      2130969293, 2130969952
    };

    public static int[] EnhancedSeekBar = {
      2130969109, 2130969110, 2130969111, 2130969112, 2130969113
    };

    public static int[] HalfCircleSeekBar = {
      2130969087, 2130969549, 2130969563, 2130969711, 2130969714,
      2130969886, 2130970020, 2130970027, 2130970089, 2130970102
    };

    public static int[] KeyPress = {
      2130968588
    };

    public static int[] MainClassicButton = {
      2130969479, 2130969480, 2130969481, 2130969482, 2130969483,
      2130969484, 2130969485
    };

    public static int[] SecondaryNavigationBar = {
      2130968589, 2130968590, 2130968591, 2130968592
    };

    public static int[] ShimmerLayout = {
      2130969076
    };

    public static int[] SliderSwitch = {
      2130969842, 2130969843
    };

    public static int[] StatusBar = {
      2130968995, 2130968996, 2130970050
    };

    public static int[] TopLayerIndicator = {
      2130970076
    };

    public static int[] ToyLayerCard = {
      2130970082, 2130970083, 2130970084, 2130970085, 2130970086,
      2130970087
    };

    public static int[] WeekDaySelector = {
      2130968752, 2130968759, 2130968760, 2130968764, 2130969621,
      2130969777, 2130969778, 2130970118, 2130970119, 2130970120,
      2130970121
    };
    private styleable() {}
  }
}
