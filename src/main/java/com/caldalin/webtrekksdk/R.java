package com.caldalin.webtrekksdk;

public final class R {

    public static final class attr {
        public static final int buttonSize = 2130968654;
        public static final int circleCrop = 2130968663;
        public static final int colorScheme = 2130968684;
        public static final int imageAspectRatio = 2130968793;
        public static final int imageAspectRatioAdjust = 2130968794;
        public static final int scopeUris = 2130968930;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131099709;
        public static final int common_google_signin_btn_text_dark_default = 2131099710;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099711;
        public static final int common_google_signin_btn_text_dark_focused = 2131099712;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099713;
        public static final int common_google_signin_btn_text_light = 2131099714;
        public static final int common_google_signin_btn_text_light_default = 2131099715;
        public static final int common_google_signin_btn_text_light_disabled = 2131099716;
        public static final int common_google_signin_btn_text_light_focused = 2131099717;
        public static final int common_google_signin_btn_text_light_pressed = 2131099718;
        public static final int common_google_signin_btn_tint = 2131099719;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131230972;
        public static final int common_google_signin_btn_icon_dark = 2131230973;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230974;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230975;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230976;
        public static final int common_google_signin_btn_icon_disabled = 2131230977;
        public static final int common_google_signin_btn_icon_light = 2131230978;
        public static final int common_google_signin_btn_icon_light_focused = 2131230979;
        public static final int common_google_signin_btn_icon_light_normal = 2131230980;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230981;
        public static final int common_google_signin_btn_text_dark = 2131230982;
        public static final int common_google_signin_btn_text_dark_focused = 2131230983;
        public static final int common_google_signin_btn_text_dark_normal = 2131230984;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230985;
        public static final int common_google_signin_btn_text_disabled = 2131230986;
        public static final int common_google_signin_btn_text_light = 2131230987;
        public static final int common_google_signin_btn_text_light_focused = 2131230988;
        public static final int common_google_signin_btn_text_light_normal = 2131230989;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230990;
        public static final int googleg_disabled_color_18 = 2131231012;
        public static final int googleg_standard_color_18 = 2131231013;
        public static final int ic_plusone_medium_off_client = 2131231037;
        public static final int ic_plusone_small_off_client = 2131231038;
        public static final int ic_plusone_standard_off_client = 2131231039;
        public static final int ic_plusone_tall_off_client = 2131231040;
    }

    public static final class id {
        public static final int adjust_height = 2131296299;
        public static final int adjust_width = 2131296300;
        public static final int auto = 2131296351;
        public static final int button = 2131296378;
        public static final int center = 2131296383;
        public static final int dark = 2131296469;
        public static final int icon_only = 2131296630;
        public static final int light = 2131296706;
        public static final int none = 2131296811;
        public static final int normal = 2131296812;
        public static final int progressBar = 2131296929;
        public static final int radio = 2131296942;
        public static final int standard = 2131297135;
        public static final int test = 2131297170;
        public static final int text = 2131297171;
        public static final int text2 = 2131297172;
        public static final int toolbar = 2131297206;
        public static final int wide = 2131297260;
        public static final int wrap_content = 2131297264;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361801;
    }

    public static final class layout {
        public static final int custom_notification = 2131427437;
    }

    public static final class raw {
        public static final int caldalin_config;

        // Assigned in a static block so the value is not inlined as a compile-time constant.
        static {
            caldalin_config = 2131689474;
        }
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131755208;
        public static final int common_google_play_services_enable_text = 2131755209;
        public static final int common_google_play_services_enable_title = 2131755210;
        public static final int common_google_play_services_install_button = 2131755211;
        public static final int common_google_play_services_install_text = 2131755212;
        public static final int common_google_play_services_install_title = 2131755213;
        public static final int common_google_play_services_notification_ticker = 2131755215;
        public static final int common_google_play_services_unknown_issue = 2131755216;
        public static final int common_google_play_services_unsupported_text = 2131755217;
        public static final int common_google_play_services_update_button = 2131755218;
        public static final int common_google_play_services_update_text = 2131755219;
        public static final int common_google_play_services_update_title = 2131755220;
        public static final int common_google_play_services_updating_text = 2131755221;
        public static final int common_google_play_services_wear_update_text = 2131755222;
        public static final int common_open_on_phone = 2131755223;
        public static final int common_signin_button_text = 2131755224;
        public static final int common_signin_button_text_long = 2131755225;
        public static final int fcm_fallback_notification_channel_label = 2131755246;
        public static final int version_name;

        // Assigned in a static block so the value is not inlined as a compile-time constant.
        static {
            version_name = 2131755617;
        }
    }

    public static final class style {
        public static final int NotificationText = 2131820724;
        public static final int NotificationTitle = 2131820725;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = new int[]{2130968663, 2130968793, 2130968794};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = new int[]{2130968654, 2130968684, 2130968930};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
