package jp.quavalor.appbox.telretor;

public final class R {
    private R() {}

    public static final class bool {
        public static final int appbox_telretor_carousel_allow_auto_scroll = 2131034122;
        public static final int appbox_telretor_carousel_allow_loop = 2131034123;
        public static final int appbox_telretor_web_view_enable_dom_storage = 2131034124;
        public static final int appbox_telretor_web_view_enable_javascript = 2131034125;
        private bool() {}
    }

    public static final class color {
        public static final int appbox_telretor_error_layout_background = 2131099733;
        public static final int appbox_telretor_image_bg = 2131099734;
        public static final int appbox_telretor_page_indicator = 2131099735;
        public static final int appbox_telretor_page_indicator_selected = 2131099736;
        public static final int appbox_telretor_text_color = 2131099737;
        private color() {}
    }

    public static final class dimen {
        public static final int appbox_telretor_carousel_height = 2131165389;
        public static final int appbox_telretor_carousel_title_horizontal_padding = 2131165390;
        public static final int appbox_telretor_carousel_title_margin = 2131165391;
        public static final int appbox_telretor_carousel_title_vertical_padding = 2131165392;
        public static final int appbox_telretor_padding_l = 2131165393;
        public static final int appbox_telretor_padding_m = 2131165394;
        public static final int appbox_telretor_padding_xl = 2131165395;
        public static final int appbox_telretor_page_indicator_height = 2131165396;
        public static final int appbox_telretor_page_indicator_item_margin = 2131165397;
        public static final int appbox_telretor_page_indicator_top_margin = 2131165398;
        public static final int appbox_telretor_page_indicator_width = 2131165399;
        public static final int appbox_telretor_static_object_body_margin = 2131165400;
        public static final int appbox_telretor_static_object_icon_view_height = 2131165401;
        public static final int appbox_telretor_static_object_icon_view_width = 2131165402;
        public static final int appbox_telretor_static_object_image_rate = 2131165403;
        public static final int appbox_telretor_static_object_title_margin = 2131165404;
        public static final int appbox_telretor_text_size_l = 2131165405;
        public static final int appbox_telretor_text_size_m = 2131165406;
        public static final int appbox_telretor_text_size_s = 2131165407;
        public static final int appbox_telretor_text_size_xl = 2131165408;
        public static final int appbox_telretor_web_view_progress_bar_height = 2131165409;
        private dimen() {}
    }

    public static final class drawable {
        public static final int appbox_telretor_page_indicator = 2131230869;
        public static final int appbox_telretor_page_indicator_selected = 2131230870;
        public static final int appbox_telretor_page_indicator_selector = 2131230871;
        public static final int ic_noimage = 2131230978;
        private drawable() {}
    }

    public static final class id {
        public static final int appbox_telretor_carousel_image_view = 2131296484;
        public static final int appbox_telretor_carousel_text_view = 2131296485;
        public static final int appbox_telretor_carousel_view_pager = 2131296486;
        public static final int appbox_telretor_error_layout = 2131296487;
        public static final int appbox_telretor_fragment = 2131296488;
        public static final int appbox_telretor_main_container = 2131296489;
        public static final int appbox_telretor_main_fragment = 2131296490;
        public static final int appbox_telretor_pageIndicator = 2131296491;
        public static final int appbox_telretor_progressbar = 2131296492;
        public static final int appbox_telretor_reload_button = 2131296493;
        public static final int appbox_telretor_tab_layout = 2131296494;
        public static final int appbox_telretor_tab_view_pager = 2131296495;
        public static final int appbox_telretor_web_view = 2131296496;
        public static final int appbox_telretor_web_view_fragment = 2131296497;
        public static final int appbox_telretor_web_view_progressbar = 2131296498;
        public static final int appbox_static_object_body_text_tView = 2131296589;
        public static final int appbox_static_object_icon_image_view = 2131296590;
        public static final int appbox_static_object_image_card_view = 2131296591;
        public static final int appbox_static_object_image_view = 2131296592;
        public static final int appbox_static_object_title_text_tView = 2131296593;
        public static final int appbox_static_object_view_root = 2131296594;
        private id() {}
    }

    public static final class integer {
        public static final int appbox_telretor_carousel_autoscroll_interval = 2131361809;
        private integer() {}
    }

    public static final class layout {
        public static final int appbox_telretor_activity = 2131492952;
        public static final int appbox_telretor_block_static_object_content = 2131492953;
        public static final int appbox_telretor_block_static_object_view = 2131492954;
        public static final int appbox_telretor_blocks_fragment = 2131492955;
        public static final int appbox_telretor_carousel_fragment = 2131492956;
        public static final int appbox_telretor_carousel_item = 2131492957;
        public static final int appbox_telretor_error_layout = 2131492958;
        public static final int appbox_telretor_fragment = 2131492959;
        public static final int appbox_telretor_page_indicator_item = 2131492960;
        public static final int appbox_telretor_static_block_fragment = 2131492961;
        public static final int appbox_telretor_webview_activity = 2131492962;
        public static final int appbox_telretor_webview_fragment = 2131492963;
        private layout() {}
    }

    public static final class string {
        public static final int appbox_telretor_activity_title = 2131886207;
        public static final int appbox_telretor_copied_to_clipboard = 2131886208;
        public static final int appbox_telretor_loading_error = 2131886209;
        public static final int appbox_telretor_reload = 2131886210;
        public static final int appbox_telretor_static_object_copy_format = 2131886211;
        public static final int appbox_telretor_webview_activity_title = 2131886212;
        public static final int appbox_telretor_webview_error_html = 2131886213;
        private string() {}
    }

    public static final class style {
        public static final int textAllCaps_false = 2131952768;
        private style() {}
    }
}
