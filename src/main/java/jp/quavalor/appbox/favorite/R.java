package jp.quavalor.appbox.favorite;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int appbox_favorite_bg_image = 2131099729;
        public static final int appbox_favorite_error_layout_background = 2131099730;
        public static final int appbox_favorite_list_bg = 2131099731;
        public static final int appbox_favorite_text_default = 2131099732;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int appbox_favorite_list_card_radius = 2131165373;
        public static final int appbox_favorite_list_empty_layout_body_top_margin = 2131165374;
        public static final int appbox_favorite_list_empty_layout_horizontal_padding = 2131165375;
        public static final int appbox_favorite_list_favorite_icon_height = 2131165376;
        public static final int appbox_favorite_list_favorite_icon_horizontal_margin = 2131165377;
        public static final int appbox_favorite_list_favorite_icon_vertical_margin = 2131165378;
        public static final int appbox_favorite_list_favorite_icon_width = 2131165379;
        public static final int appbox_favorite_list_image_height = 2131165380;
        public static final int appbox_favorite_list_image_width = 2131165381;
        public static final int appbox_favorite_padding_l = 2131165382;
        public static final int appbox_favorite_padding_m = 2131165383;
        public static final int appbox_favorite_padding_ml = 2131165384;
        public static final int appbox_favorite_text_size_l = 2131165385;
        public static final int appbox_favorite_text_size_m = 2131165386;
        public static final int appbox_favorite_text_size_s = 2131165387;
        public static final int appbox_favorite_text_size_xl = 2131165388;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int appbox_favorite_selector_s = 2131230868;
        public static final int btn_favorite_off = 2131230915;
        public static final int btn_favorite_on = 2131230916;
        public static final int flg_new = 2131230947;
        public static final int ic_email_mini = 2131230961;
        public static final int ic_favorite_off = 2131230962;
        public static final int ic_favorite_off_white = 2131230963;
        public static final int ic_favorite_on = 2131230964;
        public static final int ic_info = 2131230966;
        public static final int ic_link_mini = 2131230968;
        public static final int ic_nearme = 2131230977;
        public static final int ic_noimage = 2131230978;
        public static final int ic_phone_mini = 2131230981;
        public static final int ic_pin_mini = 2131230982;
        public static final int ic_rank_dummy = 2131230985;
        public static final int ic_search = 2131230988;
        public static final int ic_search_input = 2131230990;
        public static final int icon_favorite_s = 2131230998;
    }

    public static final class id {
        private id() {
        }

        public static final int appbox_favorite_error_layout = 2131296473;
        public static final int appbox_favorite_list_empty_layout = 2131296474;
        public static final int appbox_favorite_list_fragment = 2131296475;
        public static final int appbox_favorite_list_image_container = 2131296476;
        public static final int appbox_favorite_list_parent_fragment = 2131296477;
        public static final int appbox_favorite_list_swipe_refresh_layout = 2131296478;
        public static final int appbox_favorite_progressbar = 2131296479;
        public static final int appbox_favorite_reload_button = 2131296480;
        public static final int appbox_favorite_section_single_favorite_layout = 2131296481;
        public static final int appbox_favorite_tab_layout = 2131296482;
        public static final int appbox_favorite_tab_view_pager = 2131296483;
        public static final int container = 2131296700;
        public static final int favorite_list_item_body_textview = 2131296771;
        public static final int favorite_list_item_favorite_icon = 2131296772;
        public static final int favorite_list_item_favorite_imageview = 2131296773;
        public static final int favorite_list_item_title_textview = 2131296774;
        public static final int recyclerView = 2131296977;
    }

    public static final class integer {
        private integer() {
        }

        public static final int appbox_favorite_list_body_lines = 2131361805;
        public static final int appbox_favorite_list_page_size = 2131361806;
        public static final int appbox_favorite_list_title_lines = 2131361807;
        public static final int appbox_favorite_tab_off_screen_page_limit = 2131361808;
    }

    public static final class layout {
        private layout() {
        }

        public static final int appbox_favorite_error_layout = 2131492945;
        public static final int appbox_favorite_list_activity = 2131492946;
        public static final int appbox_favorite_list_empty = 2131492947;
        public static final int appbox_favorite_list_fragment = 2131492948;
        public static final int appbox_favorite_list_item_single = 2131492949;
        public static final int appbox_favorite_list_tab_fragment = 2131492950;
        public static final int appbox_favorite_section_single_fragment = 2131492951;
    }

    public static final class string {
        private string() {
        }

        public static final int appbox_catalog_detail = 2131886115;
        public static final int appbox_content_detail = 2131886131;
        public static final int appbox_coupon_detail = 2131886149;
        public static final int appbox_favorite_list_activity_title = 2131886202;
        public static final int appbox_favorite_list_empty_body = 2131886203;
        public static final int appbox_favorite_list_empty_title = 2131886204;
        public static final int appbox_favorite_loading_error = 2131886205;
        public static final int appbox_favorite_reload = 2131886206;
        public static final int appbox_store_detail = 2131886292;
    }
}
