package jp.quavalor.appbox.membercard;

public final class R {

    public static final class array {
        public static final int appbox_membercard_rank_icons = 2130903043;
        public static final int appbox_membercard_rank_name = 2130903044;

        private array() {
        }
    }

    public static final class bool {
        public static final int appbox_membercard_web_view_enable_dom_storage = 2131034126;
        public static final int appbox_membercard_web_view_enable_javascript = 2131034127;

        private bool() {
        }
    }

    public static final class color {
        public static final int appbox_membercard_barcode_bg = 2131099763;
        public static final int appbox_membercard_bg = 2131099764;
        public static final int appbox_membercard_card_bg = 2131099765;
        public static final int appbox_membercard_divider = 2131099766;
        public static final int appbox_membercard_error_layout_bg = 2131099767;
        public static final int appbox_membercard_qrcode_bg = 2131099768;
        public static final int appbox_membercard_text_default = 2131099769;

        private color() {
        }
    }

    public static final class dimen {
        public static final int appbox_membercard_arrow_size = 2131165427;
        public static final int appbox_membercard_barcode_height = 2131165428;
        public static final int appbox_membercard_divider_height = 2131165429;
        public static final int appbox_membercard_favorite_icon_height = 2131165430;
        public static final int appbox_membercard_favorite_icon_width = 2131165431;
        public static final int appbox_membercard_layout_radius = 2131165432;
        public static final int appbox_membercard_margin = 2131165433;
        public static final int appbox_membercard_menu_default_padding = 2131165434;
        public static final int appbox_membercard_menu_text_size = 2131165435;
        public static final int appbox_membercard_padding_l = 2131165436;
        public static final int appbox_membercard_padding_m = 2131165437;
        public static final int appbox_membercard_padding_ml = 2131165438;
        public static final int appbox_membercard_padding_xl = 2131165439;
        public static final int appbox_membercard_qrcode_size = 2131165440;
        public static final int appbox_membercard_rank_icon_height = 2131165441;
        public static final int appbox_membercard_rank_icon_margin_top = 2131165442;
        public static final int appbox_membercard_rank_icon_width = 2131165443;
        public static final int appbox_membercard_text_size_l = 2131165444;
        public static final int appbox_membercard_text_size_m = 2131165445;
        public static final int appbox_membercard_text_size_s = 2131165446;
        public static final int appbox_membercard_web_view_progress_bar_height = 2131165447;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int appbox_membercard_menu_border = 2131230888;
        public static final int appbox_membercard_selector_btn_light = 2131230889;
        public static final int btn_light_off = 2131230917;
        public static final int btn_light_on = 2131230918;
        public static final int ic_arrow_forward = 2131230951;
        public static final int ic_rank_bronze = 2131230983;
        public static final int ic_rank_default = 2131230984;
        public static final int ic_rank_gold = 2131230986;
        public static final int ic_rank_silver = 2131230987;

        private drawable() {
        }
    }

    public static final class id {
        public static final int appbox_membercard_barcode = 2131296528;
        public static final int appbox_membercard_base = 2131296529;
        public static final int appbox_membercard_code = 2131296530;
        public static final int appbox_membercard_error_layout = 2131296531;
        public static final int appbox_membercard_error_text = 2131296532;
        public static final int appbox_membercard_expire = 2131296533;
        public static final int appbox_membercard_expire_point = 2131296534;
        public static final int appbox_membercard_layout = 2131296535;
        public static final int appbox_membercard_light_switch = 2131296536;
        public static final int appbox_membercard_login = 2131296537;
        public static final int appbox_membercard_login_fragment = 2131296538;
        public static final int appbox_membercard_login_progressbar = 2131296539;
        public static final int appbox_membercard_main_fragment = 2131296540;
        public static final int appbox_membercard_menu_fragment = 2131296541;
        public static final int appbox_membercard_menu_layout = 2131296542;
        public static final int appbox_membercard_next_stage = 2131296543;
        public static final int appbox_membercard_point = 2131296544;
        public static final int appbox_membercard_point_layout = 2131296545;
        public static final int appbox_membercard_point_title = 2131296546;
        public static final int appbox_membercard_progressbar = 2131296547;
        public static final int appbox_membercard_qrcode = 2131296548;
        public static final int appbox_membercard_rank = 2131296549;
        public static final int appbox_membercard_rank_divider = 2131296550;
        public static final int appbox_membercard_rank_icon = 2131296551;
        public static final int appbox_membercard_rank_layout = 2131296552;
        public static final int appbox_membercard_reload_button = 2131296553;
        public static final int appbox_membercard_web_view = 2131296554;
        public static final int appbox_membercard_web_view_progressbar = 2131296555;

        private id() {
        }
    }

    public static final class layout {
        public static final int appbox_membercard_activity = 2131492984;
        public static final int appbox_membercard_divider = 2131492985;
        public static final int appbox_membercard_error_layout = 2131492986;
        public static final int appbox_membercard_fragment = 2131492987;
        public static final int appbox_membercard_login_activity = 2131492988;
        public static final int appbox_membercard_login_fragment = 2131492989;
        public static final int appbox_membercard_main_fragment = 2131492990;
        public static final int appbox_membercard_menu_fragment = 2131492991;
        public static final int appbox_membercard_menu_item = 2131492992;
        public static final int appbox_membercard_web_view_activity = 2131492993;

        private layout() {
        }
    }

    public static final class string {
        public static final int appbox_membercard_activity_title = 2131886250;
        public static final int appbox_membercard_barcode_error = 2131886251;
        public static final int appbox_membercard_barcode_image_format = 2131886252;
        public static final int appbox_membercard_loading_error = 2131886253;
        public static final int appbox_membercard_login_activity_title = 2131886254;
        public static final int appbox_membercard_login_error = 2131886255;
        public static final int appbox_membercard_login_failed = 2131886256;
        public static final int appbox_membercard_member_code_format = 2131886257;
        public static final int appbox_membercard_ok = 2131886258;
        public static final int appbox_membercard_re_login = 2131886259;
        public static final int appbox_membercard_reload = 2131886260;
        public static final int appbox_membercard_unit = 2131886261;
        public static final int appbox_membercard_unit_omit = 2131886262;
        public static final int appbox_membercard_webview_activity_title = 2131886263;
        public static final int appbox_membercard_webview_error_html = 2131886264;

        private string() {
        }
    }

    private R() {
    }
}
