package jp.quavalor.appbox.startup;

public final class R {

    public static final class color {
        public static final int appbox_startup_circle = 2131099770;
        public static final int appbox_startup_circle_selected = 2131099771;
        public static final int appbox_startup_go_to_next_button = 2131099772;
        public static final int appbox_startup_go_to_next_button_last = 2131099773;
        public static final int appbox_startup_splash_bg = 2131099774;
        public static final int appbox_startup_text_default = 2131099775;
        public static final int appbox_startup_tutorial_bg = 2131099776;
        public static final int appbox_startup_tutorial_footer_button_text = 2131099777;
        public static final int appbox_startup_tutorial_footer_button_text_last = 2131099778;
        public static final int appbox_tutorial_error_layout_background = 2131099803;

        private color() {
        }
    }

    public static final class dimen {
        public static final int appbox_startup_padding_m = 2131165448;
        public static final int appbox_startup_splash_icon_image_size = 2131165449;
        public static final int appbox_startup_tutorial_footer_text_vertical_margin = 2131165450;
        public static final int appbox_startup_tutorial_indicator_item_horizontal_margin = 2131165451;
        public static final int appbox_tutorial_body_text_size = 2131165492;
        public static final int appbox_tutorial_border_width = 2131165493;
        public static final int appbox_tutorial_button_corner_radius = 2131165494;
        public static final int appbox_tutorial_button_margin_bottom = 2131165495;
        public static final int appbox_tutorial_button_margin_top = 2131165496;
        public static final int appbox_tutorial_button_padding = 2131165497;
        public static final int appbox_tutorial_button_text_size = 2131165498;
        public static final int appbox_tutorial_circle_container_height = 2131165499;
        public static final int appbox_tutorial_circle_height = 2131165500;
        public static final int appbox_tutorial_circle_width = 2131165501;
        public static final int appbox_tutorial_footer_text_size = 2131165502;
        public static final int appbox_tutorial_image_view_radius = 2131165503;
        public static final int appbox_tutorial_loading_error_text_size = 2131165504;
        public static final int appbox_tutorial_margin_horizontal = 2131165505;
        public static final int appbox_tutorial_padding = 2131165506;
        public static final int appbox_tutorial_padding_top = 2131165507;
        public static final int appbox_tutorial_reload_button_margin_top = 2131165508;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int appbox_startup_bg_finish_button = 2131230892;
        public static final int appbox_startup_bg_next_button = 2131230893;
        public static final int appbox_startup_shape_circle_selected = 2131230894;
        public static final int appbox_startup_shape_circle_unselected = 2131230895;
        public static final int bg_img = 2131230910;

        private drawable() {
        }
    }

    public static final class id {
        public static final int appbox_startup_error_layout = 2131296576;
        public static final int appbox_startup_reload_button = 2131296577;
        public static final int appbox_startup_splash_container = 2131296578;
        public static final int appbox_startup_splash_icon = 2131296579;
        public static final int appbox_startup_tutorial_body_imageview = 2131296580;
        public static final int appbox_startup_tutorial_body_textview = 2131296581;
        public static final int appbox_startup_tutorial_footer_button = 2131296582;
        public static final int appbox_startup_tutorial_footer_textview = 2131296583;
        public static final int appbox_startup_tutorial_image_container = 2131296584;
        public static final int appbox_startup_tutorial_page_indicator = 2131296585;
        public static final int appbox_startup_tutorial_text_container = 2131296586;
        public static final int appbox_startup_tutorial_viewpager = 2131296587;
        public static final int appbox_startup_tutorial_webview = 2131296588;

        private id() {
        }
    }

    public static final class integer {
        public static final int appbox_startup_splash_delay_millis = 2131361810;
        public static final int appbox_startup_tutorial_body_text_length_threshold = 2131361811;
        public static final int appbox_startup_tutorial_footer_text_lines = 2131361812;

        private integer() {
        }
    }

    public static final class layout {
        public static final int appbox_startup_error_layout = 2131492994;
        public static final int appbox_startup_splash_activity = 2131492995;
        public static final int appbox_startup_tutorial_fragment = 2131492996;
        public static final int appbox_startup_tutorial_list_activity = 2131492997;

        private layout() {
        }
    }

    public static final class string {
        public static final int appbox_startup_webview_error_html = 2131886289;
        public static final int appbox_tutorial_loading_text = 2131886322;
        public static final int appbox_tutorial_reload = 2131886323;

        private string() {
        }
    }

    public static final class style {
        public static final int AppboxStartupAlertDialogTheme = 2131951640;

        private style() {
        }
    }

    private R() {
    }
}
