package jp.quavalor.appbox.catalog;

/* Automatically generated file. DO NOT MODIFY */
public final class R {
    private R() {}
    public static final class bool {
        private bool() {}
        public static final int appbox_catalog_use_favorite_sdk=0x7f050002;
        public static final int appbox_catalog_web_view_enable_dom_storage=0x7f050003;
        public static final int appbox_catalog_web_view_enable_javascript=0x7f050004;
    }
    public static final class color {
        private color() {}
        public static final int appbox_catalog_bg_image=0x7f06001d;
        public static final int appbox_catalog_detail_background=0x7f06001e;
        public static final int appbox_catalog_detail_category_name_bg_border=0x7f06001f;
        public static final int appbox_catalog_detail_category_name_bg_solid=0x7f060020;
        public static final int appbox_catalog_detail_flyer_item_border=0x7f060021;
        public static final int appbox_catalog_detail_flyer_item_border_selected=0x7f060022;
        public static final int appbox_catalog_divider=0x7f060023;
        public static final int appbox_catalog_error_background=0x7f060024;
        public static final int appbox_catalog_flyer_bottom_pager_bg_end=0x7f060025;
        public static final int appbox_catalog_flyer_bottom_pager_bg_start=0x7f060026;
        public static final int appbox_catalog_list=0x7f060027;
        public static final int appbox_catalog_page_indicator=0x7f060028;
        public static final int appbox_catalog_page_indicator_selected=0x7f060029;
        public static final int appbox_catalog_search_view_background=0x7f06002a;
        public static final int appbox_catalog_search_view_border=0x7f06002b;
        public static final int appbox_catalog_selector_detail_fryer_border_color=0x7f06002c;
        public static final int appbox_catalog_text_default=0x7f06002d;
        public static final int appbox_catalog_window_background=0x7f06002e;
    }
    public static final class dimen {
        private dimen() {}
        public static final int appbox_catalog_detail_category_name_bg_border_width=0x7f070051;
        public static final int appbox_catalog_detail_category_name_bg_radius=0x7f070052;
        public static final int appbox_catalog_detail_category_name_margin_bottom=0x7f070053;
        public static final int appbox_catalog_detail_category_name_margin_end=0x7f070054;
        public static final int appbox_catalog_detail_category_name_padding_horizontal=0x7f070055;
        public static final int appbox_catalog_detail_category_name_padding_vertical=0x7f070056;
        public static final int appbox_catalog_detail_flyer_image_view_bg_height=0x7f070057;
        public static final int appbox_catalog_detail_flyer_image_view_height=0x7f070058;
        public static final int appbox_catalog_detail_flyer_image_view_margin=0x7f070059;
        public static final int appbox_catalog_detail_flyer_image_view_width=0x7f07005a;
        public static final int appbox_catalog_detail_flyer_item_border_width=0x7f07005b;
        public static final int appbox_catalog_divider_height=0x7f07005c;
        public static final int appbox_catalog_flyer_card_radius=0x7f07005d;
        public static final int appbox_catalog_grid_layout_margin=0x7f07005e;
        public static final int appbox_catalog_list_card_radius=0x7f07005f;
        public static final int appbox_catalog_list_favorite_icon_height=0x7f070060;
        public static final int appbox_catalog_list_favorite_icon_right_margin=0x7f070061;
        public static final int appbox_catalog_list_favorite_icon_top_margin=0x7f070062;
        public static final int appbox_catalog_list_favorite_icon_width=0x7f070063;
        public static final int appbox_catalog_list_layout_margin=0x7f070064;
        public static final int appbox_catalog_list_top_padding=0x7f070065;
        public static final int appbox_catalog_padding_l=0x7f070066;
        public static final int appbox_catalog_padding_m=0x7f070067;
        public static final int appbox_catalog_padding_ml=0x7f070068;
        public static final int appbox_catalog_padding_xl=0x7f070069;
        public static final int appbox_catalog_padding_xxl=0x7f07006a;
        public static final int appbox_catalog_page_indicator_bottom_margin=0x7f07006b;
        public static final int appbox_catalog_page_indicator_height=0x7f07006c;
        public static final int appbox_catalog_page_indicator_item_margin=0x7f07006d;
        public static final int appbox_catalog_page_indicator_width=0x7f07006e;
        public static final int appbox_catalog_search_view_border_radius=0x7f07006f;
        public static final int appbox_catalog_search_view_border_width=0x7f070070;
        public static final int appbox_catalog_section_item_height=0x7f070071;
        public static final int appbox_catalog_text_size_l=0x7f070072;
        public static final int appbox_catalog_text_size_m=0x7f070073;
        public static final int appbox_catalog_text_size_s=0x7f070074;
        public static final int appbox_catalog_text_size_xl=0x7f070075;
        public static final int appbox_catalog_web_view_progress_bar_height=0x7f070076;
    }
    public static final class drawable {
        private drawable() {}
        public static final int appbox_catalog_bg_search_view=0x7f080079;
        public static final int appbox_catalog_detail_category_name_bg=0x7f08007a;
        public static final int appbox_catalog_detail_flyer_pager_bg=0x7f08007b;
        public static final int appbox_catalog_page_indicator=0x7f08007c;
        public static final int appbox_catalog_page_indicator_selected=0x7f08007d;
        public static final int appbox_catalog_page_indicator_selector=0x7f08007e;
        public static final int appbox_catalog_selector_favorite_l=0x7f08007f;
        public static final int appbox_catalog_selector_favorite_s=0x7f080080;
        public static final int btn_favorite_off=0x7f0800c3;
        public static final int btn_favorite_on=0x7f0800c4;
        public static final int flg_new=0x7f0800e3;
        public static final int ic_back=0x7f0800e8;
        public static final int ic_email_mini=0x7f0800f1;
        public static final int ic_favorite_off=0x7f0800f2;
        public static final int ic_favorite_off_white=0x7f0800f3;
        public static final int ic_favorite_on=0x7f0800f4;
        public static final int ic_info=0x7f0800f6;
        public static final int ic_link_mini=0x7f0800f8;
        public static final int ic_nearme=0x7f080101;
        public static final int ic_noimage=0x7f080102;
        public static final int ic_phone_mini=0x7f080105;
        public static final int ic_pin_mini=0x7f080106;
        public static final int ic_rank_dummy=0x7f080109;
        public static final int ic_search=0x7f08010c;
        public static final int ic_search_input=0x7f08010e;
        public static final int icon_favorite_s=0x7f080116;
    }
    public static final class id {
        private id() {}
        public static final int appbox_catalog_category_labels_view=0x7f090058;
        public static final int appbox_catalog_child_fragment=0x7f090059;
        public static final int appbox_catalog_detail_description_text_view=0x7f09005a;
        public static final int appbox_catalog_detail_fragment=0x7f09005b;
        public static final int appbox_catalog_detail_goods_item_layout=0x7f09005c;
        public static final int appbox_catalog_detail_media_image_view=0x7f09005d;
        public static final int appbox_catalog_detail_normal_container=0x7f09005e;
        public static final int appbox_catalog_detail_normal_image_view_pager=0x7f09005f;
        public static final int appbox_catalog_detail_title_text_view=0x7f090060;
        public static final int appbox_catalog_error_layout=0x7f090061;
        public static final int appbox_catalog_flyer_pager_image_view=0x7f090062;
        public static final int appbox_catalog_flyer_recycler_view=0x7f090063;
        public static final int appbox_catalog_flyer_root_view=0x7f090064;
        public static final int appbox_catalog_flyer_web_view=0x7f090065;
        public static final int appbox_catalog_list_empty_result_text_view=0x7f090066;
        public static final int appbox_catalog_list_favorite_icon=0x7f090067;
        public static final int appbox_catalog_list_fragment=0x7f090068;
        public static final int appbox_catalog_list_item_body_textview=0x7f090069;
        public static final int appbox_catalog_list_item_image_view=0x7f09006a;
        public static final int appbox_catalog_list_item_image_view_container=0x7f09006b;
        public static final int appbox_catalog_list_item_title_textview=0x7f09006c;
        public static final int appbox_catalog_list_recyclerview=0x7f09006d;
        public static final int appbox_catalog_list_search_view=0x7f09006e;
        public static final int appbox_catalog_list_swipe_refresh_layout=0x7f09006f;
        public static final int appbox_catalog_list_tab_fragment=0x7f090070;
        public static final int appbox_catalog_pageIndicator=0x7f090071;
        public static final int appbox_catalog_progressbar=0x7f090072;
        public static final int appbox_catalog_reload_button=0x7f090073;
        public static final int appbox_catalog_section_empty_layout=0x7f090074;
        public static final int appbox_catalog_section_grid_layout=0x7f090075;
        public static final int appbox_catalog_section_single_main_layout=0x7f090076;
        public static final int appbox_catalog_tab_layout=0x7f090077;
        public static final int appbox_catalog_tab_view_pager=0x7f090078;
        public static final int appbox_catalog_web_view=0x7f090079;
        public static final int appbox_catalog_web_view_progressbar=0x7f09007a;
        public static final int appbox_goods_item_label_text_view=0x7f0900f3;
        public static final int appbox_goods_item_value_text_view=0x7f0900f4;
        public static final int flow=0x7f090213;
        public static final int menu_appbox_catalog_flyer_info=0x7f090264;
    }
    public static final class integer {
        private integer() {}
        public static final int appbox_catalog_detail_flyer_pager_gradient_angle=0x7f0a0003;
        public static final int appbox_catalog_list_page_size=0x7f0a0004;
        public static final int appbox_catalog_list_tab_off_screen_page_limit=0x7f0a0005;
    }
    public static final class layout {
        private layout() {}
        public static final int appbox_catalog_category_label_item=0x7f0c001d;
        public static final int appbox_catalog_category_labels_view=0x7f0c001e;
        public static final int appbox_catalog_detail_activity=0x7f0c001f;
        public static final int appbox_catalog_detail_flyer_fragment=0x7f0c0020;
        public static final int appbox_catalog_detail_fragment=0x7f0c0021;
        public static final int appbox_catalog_detail_normal_activity=0x7f0c0022;
        public static final int appbox_catalog_detail_normal_fragment=0x7f0c0023;
        public static final int appbox_catalog_detail_normal_image_item=0x7f0c0024;
        public static final int appbox_catalog_divider=0x7f0c0025;
        public static final int appbox_catalog_error_layout=0x7f0c0026;
        public static final int appbox_catalog_flyer_list_item=0x7f0c0027;
        public static final int appbox_catalog_goods_item_layout=0x7f0c0028;
        public static final int appbox_catalog_goods_item_view=0x7f0c0029;
        public static final int appbox_catalog_list_activity=0x7f0c002a;
        public static final int appbox_catalog_list_fragment=0x7f0c002b;
        public static final int appbox_catalog_list_item=0x7f0c002c;
        public static final int appbox_catalog_list_item_parallel=0x7f0c002d;
        public static final int appbox_catalog_list_tab_fragment=0x7f0c002e;
        public static final int appbox_catalog_page_indicator_item=0x7f0c002f;
        public static final int appbox_catalog_section_empty_layout=0x7f0c0030;
        public static final int appbox_catalog_section_fragment=0x7f0c0031;
        public static final int appbox_catalog_section_single_fragment=0x7f0c0032;
        public static final int appbox_catalog_web_view_activity=0x7f0c0033;
    }
    public static final class menu {
        private menu() {}
        public static final int appbox_catalog_flyer_menu=0x7f0e0000;
    }
    public static final class string {
        private string() {}
        public static final int appbox_catalog_detail_activity_title=0x7f120024;
        public static final int appbox_catalog_detail_close=0x7f120025;
        public static final int appbox_catalog_detail_detail_info=0x7f120026;
        public static final int appbox_catalog_list_activity_title=0x7f120027;
        public static final int appbox_catalog_list_empty_result=0x7f120028;
        public static final int appbox_catalog_list_query_hint=0x7f120029;
        public static final int appbox_catalog_loading_error=0x7f12002a;
        public static final int appbox_catalog_reload=0x7f12002b;
        public static final int appbox_catalog_webview_activity_title=0x7f12002c;
        public static final int appbox_catalog_webview_error_html=0x7f12002d;
    }
}
