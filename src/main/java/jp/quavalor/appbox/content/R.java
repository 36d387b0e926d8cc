package jp.quavalor.appbox.content;

public final class R {
    private R() {
    }

    public static final class bool {
        public static final int appbox_content_use_favorite_sdk = 2131034117;
        public static final int appbox_content_web_view_enable_dom_storage;
        public static final int appbox_content_web_view_enable_javascript;

        static {
            appbox_content_web_view_enable_dom_storage = 2131034118;
            appbox_content_web_view_enable_javascript = 2131034119;
        }

        private bool() {
        }
    }

    public static final class drawable {
        public static final int appbox_content_bg_search_view = 2131230849;
        public static final int appbox_content_detail_category_name_bg = 2131230850;
        public static final int appbox_content_selector_favorite_l = 2131230851;
        public static final int appbox_content_selector_favorite_s = 2131230852;
        public static final int btn_favorite_off = 2131230915;
        public static final int btn_favorite_on = 2131230916;
        public static final int flg_new = 2131230947;
        public static final int ic_back = 2131230952;
        public static final int ic_email_mini = 2131230961;
        public static final int ic_favorite_off = 2131230962;
        public static final int ic_favorite_off_white = 2131230963;
        public static final int ic_favorite_on = 2131230964;
        public static final int ic_info = 2131230966;
        public static final int ic_link_mini = 2131230968;
        public static final int ic_nearme = 2131230977;
        public static final int ic_noimage;
        public static final int ic_phone_mini = 2131230981;
        public static final int ic_pin_mini = 2131230982;
        public static final int ic_rank_dummy = 2131230985;
        public static final int ic_search = 2131230988;
        public static final int ic_search_input = 2131230990;

        static {
            ic_noimage = 2131230978;
        }

        private drawable() {
        }
    }

    public static final class layout {
        public static final int appbox_content_category_label_item;
        public static final int appbox_content_category_labels_view;
        public static final int appbox_content_detail_activity;
        public static final int appbox_content_detail_fragment;
        public static final int appbox_content_error_layout = 2131492920;
        public static final int appbox_content_list_activity;
        public static final int appbox_content_list_fragment;
        public static final int appbox_content_list_item;
        public static final int appbox_content_list_item_parallel;
        public static final int appbox_content_list_tab_fragment;
        public static final int appbox_content_section_empty_layout = 2131492926;
        public static final int appbox_content_section_fragment;
        public static final int appbox_content_section_single_fragment;
        public static final int appbox_content_web_view_activity;

        static {
            appbox_content_category_label_item = 2131492916;
            appbox_content_category_labels_view = 2131492917;
            appbox_content_detail_activity = 2131492918;
            appbox_content_detail_fragment = 2131492919;
            appbox_content_list_activity = 2131492921;
            appbox_content_list_fragment = 2131492922;
            appbox_content_list_item = 2131492923;
            appbox_content_list_item_parallel = 2131492924;
            appbox_content_list_tab_fragment = 2131492925;
            appbox_content_section_fragment = 2131492927;
            appbox_content_section_single_fragment = 2131492928;
            appbox_content_web_view_activity = 2131492929;
        }

        private layout() {
        }
    }

    public static final class id {
        public static final int appbox_content_category_labels_view;
        public static final int appbox_content_detail_body_text_view;
        public static final int appbox_content_detail_body_web_view;
        public static final int appbox_content_detail_border_1 = 2131296383;
        public static final int appbox_content_detail_favorite_icon;
        public static final int appbox_content_detail_fragment;
        public static final int appbox_content_detail_image_view;
        public static final int appbox_content_detail_item_new_icon;
        public static final int appbox_content_detail_publish_from_text_view;
        public static final int appbox_content_detail_title_layout = 2131296389;
        public static final int appbox_content_detail_title_text_view;
        public static final int appbox_content_error_layout;
        public static final int appbox_content_list_empty_result_text_view;
        public static final int appbox_content_list_favorite_icon;
        public static final int appbox_content_list_fragment;
        public static final int appbox_content_list_item_new_icon;
        public static final int appbox_content_list_recyclerview;
        public static final int appbox_content_list_swipe_refresh_layout;
        public static final int appbox_content_list_tab_fragment;
        public static final int appbox_content_progressbar;
        public static final int appbox_content_reload_button;
        public static final int appbox_content_section_empty_layout;
        public static final int appbox_content_section_grid_layout;
        public static final int appbox_content_section_single_content_layout;
        public static final int appbox_content_tab_layout;
        public static final int appbox_content_tab_view_pager;
        public static final int appbox_content_web_view;
        public static final int appbox_content_web_view_progressbar;
        public static final int content_list_item_body_textview;
        public static final int content_list_item_content_imageview;
        public static final int content_list_item_content_imageview_container = 2131296705;
        public static final int content_list_item_title_textview;
        public static final int content_list_search_view;
        public static final int flow;

        static {
            appbox_content_category_labels_view = 2131296380;
            appbox_content_detail_body_text_view = 2131296381;
            appbox_content_detail_body_web_view = 2131296382;
            appbox_content_detail_favorite_icon = 2131296384;
            appbox_content_detail_fragment = 2131296385;
            appbox_content_detail_image_view = 2131296386;
            appbox_content_detail_item_new_icon = 2131296387;
            appbox_content_detail_publish_from_text_view = 2131296388;
            appbox_content_detail_title_text_view = 2131296390;
            appbox_content_error_layout = 2131296391;
            appbox_content_list_empty_result_text_view = 2131296392;
            appbox_content_list_favorite_icon = 2131296393;
            appbox_content_list_fragment = 2131296394;
            appbox_content_list_item_new_icon = 2131296395;
            appbox_content_list_recyclerview = 2131296396;
            appbox_content_list_swipe_refresh_layout = 2131296397;
            appbox_content_list_tab_fragment = 2131296398;
            appbox_content_progressbar = 2131296399;
            appbox_content_reload_button = 2131296400;
            appbox_content_section_empty_layout = 2131296401;
            appbox_content_section_grid_layout = 2131296402;
            appbox_content_section_single_content_layout = 2131296403;
            appbox_content_tab_layout = 2131296404;
            appbox_content_tab_view_pager = 2131296405;
            appbox_content_web_view = 2131296406;
            appbox_content_web_view_progressbar = 2131296407;
            content_list_item_body_textview = 2131296703;
            content_list_item_content_imageview = 2131296704;
            content_list_item_title_textview = 2131296706;
            content_list_search_view = 2131296707;
            flow = 2131296787;
        }

        private id() {
        }
    }

    public static final class integer {
        public static final int appbox_content_list_page_size;
        public static final int appbox_content_list_tab_off_screen_page_limit;
        public static final int appbox_content_list_title_max_line = 2131361800;
        public static final int appbox_content_listl_body_max_line = 2131361801;

        static {
            appbox_content_list_page_size = 2131361798;
            appbox_content_list_tab_off_screen_page_limit = 2131361799;
        }

        private integer() {
        }
    }

    public static final class dimen {
        public static final int appbox_content_border_search_view_border_width = 2131165303;
        public static final int appbox_content_border_search_view_radius = 2131165304;
        public static final int appbox_content_detail_category_name_bg_border_width = 2131165305;
        public static final int appbox_content_detail_category_name_bg_radius = 2131165306;
        public static final int appbox_content_detail_category_name_margin_bottom = 2131165307;
        public static final int appbox_content_detail_category_name_margin_end = 2131165308;
        public static final int appbox_content_detail_category_name_padding_horizontal = 2131165309;
        public static final int appbox_content_detail_category_name_padding_vertical = 2131165310;
        public static final int appbox_content_divider_width = 2131165311;
        public static final int appbox_content_list_card_radius = 2131165312;
        public static final int appbox_content_list_favorite_icon_height = 2131165313;
        public static final int appbox_content_list_favorite_icon_right_margin = 2131165314;
        public static final int appbox_content_list_favorite_icon_top_margin = 2131165315;
        public static final int appbox_content_list_favorite_icon_width = 2131165316;
        public static final int appbox_content_list_item_parallel_margin;
        public static final int appbox_content_list_item_single_margin;
        public static final int appbox_content_list_top_padding = 2131165319;
        public static final int appbox_content_padding_l = 2131165320;
        public static final int appbox_content_padding_m = 2131165321;
        public static final int appbox_content_padding_ml = 2131165322;
        public static final int appbox_content_padding_xl;
        public static final int appbox_content_padding_xxl = 2131165324;
        public static final int appbox_content_section_item_height;
        public static final int appbox_content_text_size_l = 2131165326;
        public static final int appbox_content_text_size_m = 2131165327;
        public static final int appbox_content_text_size_s = 2131165328;
        public static final int appbox_content_text_size_xl = 2131165329;
        public static final int appbox_content_web_view_progress_bar_height = 2131165330;

        static {
            appbox_content_list_item_parallel_margin = 2131165317;
            appbox_content_list_item_single_margin = 2131165318;
            appbox_content_padding_xl = 2131165323;
            appbox_content_section_item_height = 2131165325;
        }

        private dimen() {
        }
    }

    public static final class color {
        public static final int appbox_content_bg_image = 2131099695;
        public static final int appbox_content_border_search_view = 2131099696;
        public static final int appbox_content_detail_category_name_bg_border = 2131099697;
        public static final int appbox_content_detail_category_name_bg_solid = 2131099698;
        public static final int appbox_content_divider = 2131099699;
        public static final int appbox_content_error_layout_background = 2131099700;
        public static final int appbox_content_list = 2131099701;
        public static final int appbox_content_search_view_background = 2131099702;
        public static final int appbox_content_text_default = 2131099703;
        public static final int appbox_content_window_background = 2131099704;

        private color() {
        }
    }

    public static final class string {
        public static final int appbox_content_detail_activity_title = 2131886132;
        public static final int appbox_content_detail_close;
        public static final int appbox_content_detail_publish_from_format = 2131886134;
        public static final int appbox_content_list_activity_title = 2131886135;
        public static final int appbox_content_list_empty_result = 2131886136;
        public static final int appbox_content_list_keywords_is_over_limit;
        public static final int appbox_content_list_query_hint = 2131886138;
        public static final int appbox_content_loading_error;
        public static final int appbox_content_reload;
        public static final int appbox_content_webview_activity_title = 2131886141;
        public static final int appbox_content_webview_error_html;

        static {
            appbox_content_detail_close = 2131886133;
            appbox_content_list_keywords_is_over_limit = 2131886137;
            appbox_content_loading_error = 2131886139;
            appbox_content_reload = 2131886140;
            appbox_content_webview_error_html = 2131886142;
        }

        private string() {
        }
    }
}
