package com.zalvarex.manager.gms.auth.api;

public final class R {

    public static final class attr {
        public static final int buttonSize = 2130968727;
        public static final int circleCrop = 2130968764;
        public static final int colorScheme = 2130968788;
        public static final int imageAspectRatio = 2130968943;
        public static final int imageAspectRatioAdjust = 2130968944;
        public static final int scopeUris = 2130969124;

        private attr() {
        }
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131099721;
        public static final int common_google_signin_btn_text_dark_default = 2131099722;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099723;
        public static final int common_google_signin_btn_text_dark_focused = 2131099724;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099725;
        public static final int common_google_signin_btn_text_light = 2131099726;
        public static final int common_google_signin_btn_text_light_default = 2131099727;
        public static final int common_google_signin_btn_text_light_disabled = 2131099728;
        public static final int common_google_signin_btn_text_light_focused = 2131099729;
        public static final int common_google_signin_btn_text_light_pressed = 2131099730;
        public static final int common_google_signin_btn_tint = 2131099731;

        private color() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131230903;
        public static final int common_google_signin_btn_icon_dark = 2131230904;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230905;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230906;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230907;
        public static final int common_google_signin_btn_icon_disabled = 2131230908;
        public static final int common_google_signin_btn_icon_light = 2131230909;
        public static final int common_google_signin_btn_icon_light_focused = 2131230910;
        public static final int common_google_signin_btn_icon_light_normal = 2131230911;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230912;
        public static final int common_google_signin_btn_text_dark = 2131230913;
        public static final int common_google_signin_btn_text_dark_focused = 2131230914;
        public static final int common_google_signin_btn_text_dark_normal = 2131230915;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230916;
        public static final int common_google_signin_btn_text_disabled = 2131230917;
        public static final int common_google_signin_btn_text_light = 2131230918;
        public static final int common_google_signin_btn_text_light_focused = 2131230919;
        public static final int common_google_signin_btn_text_light_normal = 2131230920;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230921;
        public static final int googleg_disabled_color_18 = 2131231008;
        public static final int googleg_standard_color_18 = 2131231009;

        private drawable() {
        }
    }

    public static final class id {
        public static final int adjust_height = 2131296325;
        public static final int adjust_width = 2131296326;
        public static final int auto = 2131296349;
        public static final int dark = 2131296452;
        public static final int icon_only = 2131296546;
        public static final int light = 2131296586;
        public static final int none = 2131296668;
        public static final int standard = 2131296842;
        public static final int wide = 2131297000;

        private id() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361802;

        private integer() {
        }
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131820758;
        public static final int common_google_play_services_enable_text = 2131820759;
        public static final int common_google_play_services_enable_title = 2131820760;
        public static final int common_google_play_services_install_button = 2131820761;
        public static final int common_google_play_services_install_text = 2131820762;
        public static final int common_google_play_services_install_title = 2131820763;
        public static final int common_google_play_services_notification_channel_name = 2131820764;
        public static final int common_google_play_services_notification_ticker = 2131820765;
        public static final int common_google_play_services_unknown_issue = 2131820766;
        public static final int common_google_play_services_unsupported_text = 2131820767;
        public static final int common_google_play_services_update_button = 2131820768;
        public static final int common_google_play_services_update_text = 2131820769;
        public static final int common_google_play_services_update_title = 2131820770;
        public static final int common_google_play_services_updating_text = 2131820771;
        public static final int common_google_play_services_wear_update_text = 2131820772;
        public static final int common_open_on_phone = 2131820773;
        public static final int common_signin_button_text = 2131820774;
        public static final int common_signin_button_text_long = 2131820775;

        private string() {
        }
    }

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] LoadingImageView = {2130968764, 2130968943, 2130968944};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] SignInButton = {2130968727, 2130968788, 2130969124};

        private styleable() {
        }
    }

    private R() {
    }
}
