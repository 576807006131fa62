package com.google.android.gms.ads;

public final class R {
    public R() {
    }

    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adSizes = 2130771969;
        public static final int adUnitId = 2130771970;
        public static final int cameraBearing = 2130771978;
        public static final int cameraTargetLat = 2130771979;
        public static final int cameraTargetLng = 2130771980;
        public static final int cameraTilt = 2130771981;
        public static final int cameraZoom = 2130771982;
        public static final int circleCrop = 2130771976;
        public static final int imageAspectRatio = 2130771975;
        public static final int imageAspectRatioAdjust = 2130771974;
        public static final int liteMode = 2130771983;
        public static final int mapType = 2130771977;
        public static final int uiCompass = 2130771984;
        public static final int uiMapToolbar = 2130771992;
        public static final int uiRotateGestures = 2130771985;
        public static final int uiScrollGestures = 2130771986;
        public static final int uiTiltGestures = 2130771987;
        public static final int uiZoomControls = 2130771988;
        public static final int uiZoomGestures = 2130771989;
        public static final int useViewLifecycle = 2130771990;
        public static final int zOrderOnTop = 2130771991;

        public attr() {
        }
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131230737;
        public static final int common_signin_btn_dark_text_default = 2131230738;
        public static final int common_signin_btn_dark_text_disabled = 2131230739;
        public static final int common_signin_btn_dark_text_focused = 2131230740;
        public static final int common_signin_btn_dark_text_pressed = 2131230741;
        public static final int common_signin_btn_default_background = 2131230742;
        public static final int common_signin_btn_light_text_default = 2131230743;
        public static final int common_signin_btn_light_text_disabled = 2131230744;
        public static final int common_signin_btn_light_text_focused = 2131230745;
        public static final int common_signin_btn_light_text_pressed = 2131230746;
        public static final int common_signin_btn_text_dark = 2131230799;
        public static final int common_signin_btn_text_light = 2131230800;

        public color() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837603;
        public static final int common_ic_googleplayservices = 2130837604;
        public static final int common_signin_btn_icon_dark = 2130837605;
        public static final int common_signin_btn_icon_disabled_dark = 2130837606;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837607;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837608;
        public static final int common_signin_btn_icon_disabled_light = 2130837609;
        public static final int common_signin_btn_icon_focus_dark = 2130837610;
        public static final int common_signin_btn_icon_focus_light = 2130837611;
        public static final int common_signin_btn_icon_light = 2130837612;
        public static final int common_signin_btn_icon_normal_dark = 2130837613;
        public static final int common_signin_btn_icon_normal_light = 2130837614;
        public static final int common_signin_btn_icon_pressed_dark = 2130837615;
        public static final int common_signin_btn_icon_pressed_light = 2130837616;
        public static final int common_signin_btn_text_dark = 2130837617;
        public static final int common_signin_btn_text_disabled_dark = 2130837618;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837619;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837620;
        public static final int common_signin_btn_text_disabled_light = 2130837621;
        public static final int common_signin_btn_text_focus_dark = 2130837622;
        public static final int common_signin_btn_text_focus_light = 2130837623;
        public static final int common_signin_btn_text_light = 2130837624;
        public static final int common_signin_btn_text_normal_dark = 2130837625;
        public static final int common_signin_btn_text_normal_light = 2130837626;
        public static final int common_signin_btn_text_pressed_dark = 2130837627;
        public static final int common_signin_btn_text_pressed_light = 2130837628;
        public static final int ic_plusone_medium_off_client = 2130837672;
        public static final int ic_plusone_small_off_client = 2130837673;
        public static final int ic_plusone_standard_off_client = 2130837674;
        public static final int ic_plusone_tall_off_client = 2130837675;
        public static final int powered_by_google_dark = 2130837789;
        public static final int powered_by_google_light = 2130837790;

        public drawable() {
        }
    }

    public static final class id {
        public static final int adjust_height = 2131361804;
        public static final int adjust_width = 2131361805;
        public static final int hybrid = 2131361807;
        public static final int none = 2131361806;
        public static final int normal = 2131361808;
        public static final int satellite = 2131361809;
        public static final int terrain = 2131361810;

        public id() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131427328;

        public integer() {
        }
    }

    public static final class raw {
        public static final int gtm_analytics = 2131099648;

        public raw() {
        }
    }

    public static final class string {
        public static final int accept = 2131558411;
        public static final int create_calendar_message = 2131558527;
        public static final int create_calendar_title = 2131558528;
        public static final int decline = 2131558541;
        public static final int common_android_wear_notification_needs_update_text = 2131558477;
        public static final int common_android_wear_update_text = 2131558478;
        public static final int common_android_wear_update_title = 2131558479;
        public static final int common_google_play_services_enable_button = 2131558480;
        public static final int common_google_play_services_enable_text = 2131558481;
        public static final int common_google_play_services_enable_title = 2131558482;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131558483;
        public static final int common_google_play_services_install_button = 2131558484;
        public static final int common_google_play_services_install_text_phone = 2131558485;
        public static final int common_google_play_services_install_text_tablet = 2131558486;
        public static final int common_google_play_services_install_title = 2131558487;
        public static final int common_google_play_services_invalid_account_text = 2131558488;
        public static final int common_google_play_services_invalid_account_title = 2131558489;
        public static final int common_google_play_services_needs_enabling_title = 2131558490;
        public static final int common_google_play_services_network_error_text = 2131558491;
        public static final int common_google_play_services_network_error_title = 2131558492;
        public static final int common_google_play_services_notification_needs_installation_title = 2131558493;
        public static final int common_google_play_services_notification_needs_update_title = 2131558494;
        public static final int common_google_play_services_notification_ticker = 2131558495;
        public static final int common_google_play_services_sign_in_failed_text = 2131558496;
        public static final int common_google_play_services_sign_in_failed_title = 2131558497;
        public static final int common_google_play_services_unknown_issue = 2131558498;
        public static final int common_google_play_services_unsupported_text = 2131558499;
        public static final int common_google_play_services_unsupported_title = 2131558500;
        public static final int common_google_play_services_update_button = 2131558501;
        public static final int common_google_play_services_update_text = 2131558502;
        public static final int common_google_play_services_update_title = 2131558503;
        public static final int common_open_on_phone = 2131558504;
        public static final int common_signin_button_text = 2131558505;
        public static final int common_signin_button_text_long = 2131558506;
        public static final int commono_google_play_services_api_unavailable_text = 2131558507;
        public static final int store_picture_message = 2131558836;
        public static final int store_picture_title = 2131558837;

        public string() {
        }
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131624040;

        public style() {
        }
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{2130771968, 2130771969, 2130771970};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = new int[]{2130771974, 2130771975, 2130771976};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] MapAttrs = new int[]{2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992};
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;

        public styleable() {
        }
    }
}
