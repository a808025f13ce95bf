package com.huawei.hms.ads.interstitial;

public final class R {

    public static final class attr {
        public static final int hiad_adId = 2130771988;
        public static final int hiad_bannerSize = 2130771989;
        public static final int hiad_roundCorner = 2130771994;

        private attr() {
        }
    }

    public static final class color {
        public static final int emui_color_bg = 2130903055;
        public static final int hiad_0_percent_black = 2130903059;
        public static final int hiad_10_percent_black = 2130903060;
        public static final int hiad_10_percent_white = 2130903061;
        public static final int hiad_15_percent_white = 2130903062;
        public static final int hiad_20_percent_black = 2130903063;
        public static final int hiad_25_percent_white = 2130903064;
        public static final int hiad_30_percent_black = 2130903065;
        public static final int hiad_30_percent_white = 2130903066;
        public static final int hiad_40_percent_white = 2130903067;
        public static final int hiad_50_percent_black = 2130903068;
        public static final int hiad_50_percent_white = 2130903069;
        public static final int hiad_60_percent_black = 2130903070;
        public static final int hiad_70_percent_black = 2130903071;
        public static final int hiad_80_percent_black = 2130903072;
        public static final int hiad_80_percent_white = 2130903073;
        public static final int hiad_activie_app_desc_color = 2130903074;
        public static final int hiad_app_down_installing_bg = 2130903075;
        public static final int hiad_app_down_installing_stroke = 2130903076;
        public static final int hiad_app_down_installing_text = 2130903077;
        public static final int hiad_app_down_processing_backgroud = 2130903078;
        public static final int hiad_app_down_processing_progress = 2130903079;
        public static final int hiad_app_down_processing_text = 2130903080;
        public static final int hiad_app_text_color = 2130903081;
        public static final int hiad_continue_play_btn_text = 2130903084;
        public static final int hiad_dialog_gray_10 = 2130903085;
        public static final int hiad_down_normal_bg = 2130903086;
        public static final int hiad_down_normal_bg_press = 2130903087;
        public static final int hiad_down_normal_stroke = 2130903088;
        public static final int hiad_down_normal_text = 2130903089;
        public static final int hiad_emui_8_btn_color = 2130903092;
        public static final int hiad_emui_9_btn_color = 2130903093;
        public static final int hiad_emui_accent = 2130903094;
        public static final int hiad_emui_black = 2130903095;
        public static final int hiad_emui_color_1 = 2130903096;
        public static final int hiad_emui_color_10 = 2130903097;
        public static final int hiad_emui_color_11 = 2130903098;
        public static final int hiad_emui_color_2 = 2130903099;
        public static final int hiad_emui_color_3 = 2130903100;
        public static final int hiad_emui_color_4 = 2130903101;
        public static final int hiad_emui_color_5 = 2130903102;
        public static final int hiad_emui_color_6 = 2130903103;
        public static final int hiad_emui_color_7 = 2130903104;
        public static final int hiad_emui_color_8 = 2130903105;
        public static final int hiad_emui_color_9 = 2130903106;
        public static final int hiad_emui_color_gray_1 = 2130903107;
        public static final int hiad_emui_color_gray_10 = 2130903108;
        public static final int hiad_emui_color_gray_2 = 2130903109;
        public static final int hiad_emui_color_gray_3 = 2130903110;
        public static final int hiad_emui_color_gray_4 = 2130903111;
        public static final int hiad_emui_color_gray_5 = 2130903112;
        public static final int hiad_emui_color_gray_6 = 2130903113;
        public static final int hiad_emui_color_gray_7 = 2130903114;
        public static final int hiad_emui_color_gray_8 = 2130903115;
        public static final int hiad_emui_color_gray_9 = 2130903116;
        public static final int hiad_emui_functional_blue = 2130903117;
        public static final int hiad_emui_functional_green = 2130903118;
        public static final int hiad_emui_functional_red = 2130903119;
        public static final int hiad_emui_primary = 2130903120;
        public static final int hiad_emui_white = 2130903121;
        public static final int hiad_landing_app_down_normal_bg = 2130903122;
        public static final int hiad_landing_app_down_normal_bg_pressed = 2130903123;
        public static final int hiad_open_btn_normal_bg = 2130903124;
        public static final int hiad_open_btn_pressed_bg = 2130903125;
        public static final int hiad_seekbar_thumb_edge_color = 2130903126;
        public static final int hiad_text_color_ad_hiden = 2130903127;
        public static final int hiad_text_shadow_color = 2130903128;
        public static final int hiad_transparent = 2130903129;
        public static final int hiad_video_buffer_progress_end = 2130903130;
        public static final int hiad_video_buffer_progress_start = 2130903131;
        public static final int hiad_video_progress_bg = 2130903132;
        public static final int hiad_video_progress_blue = 2130903133;
        public static final int hiad_video_progress_buffer = 2130903134;
        public static final int hiad_video_time_txt = 2130903135;
        public static final int hiad_whythisad_btn_fb_bg_normal_color = 2130903136;
        public static final int hiad_whythisad_btn_fb_bg_special_color = 2130903137;
        public static final int hiad_whythisad_btn_fb_text_color = 2130903138;
        public static final int hiad_whythisad_btn_hide_text_color = 2130903139;
        public static final int hiad_whythisad_btn_why_text_color = 2130903140;
        public static final int hiad_whythisad_normal_bg = 2130903141;
        public static final int hiad_whythisad_normal_bg_pressed = 2130903142;
        public static final int hiad_whythisad_root_bg = 2130903143;

        private color() {
        }
    }

    public static final class dimen {
        public static final int hiad_10_dp = 2130968587;
        public static final int hiad_12_dp = 2130968588;
        public static final int hiad_14_dp = 2130968589;
        public static final int hiad_16_dp = 2130968590;
        public static final int hiad_17_dp = 2130968591;
        public static final int hiad_1_dp = 2130968593;
        public static final int hiad_20_dp = 2130968594;
        public static final int hiad_22_dp = 2130968595;
        public static final int hiad_24_dp = 2130968596;
        public static final int hiad_2_dp = 2130968597;
        public static final int hiad_32_dp = 2130968598;
        public static final int hiad_36_dp = 2130968599;
        public static final int hiad_3_dp = 2130968600;
        public static final int hiad_40_dp = 2130968601;
        public static final int hiad_48_dp = 2130968602;
        public static final int hiad_4_dp = 2130968603;
        public static final int hiad_54_dp = 2130968604;
        public static final int hiad_56_dp = 2130968605;
        public static final int hiad_66_dp = 2130968607;
        public static final int hiad_6_dp = 2130968608;
        public static final int hiad_72_dp = 2130968609;
        public static final int hiad_7_dp = 2130968610;
        public static final int hiad_8_dp = 2130968611;
        public static final int hiad_ad_label_margin_bottom = 2130968612;
        public static final int hiad_ad_label_margin_start = 2130968613;
        public static final int hiad_ad_label_text_size = 2130968614;
        public static final int hiad_alert_msg_margin_b = 2130968615;
        public static final int hiad_app_detail_height = 2130968616;
        public static final int hiad_app_detail_padding = 2130968617;
        public static final int hiad_app_download_height = 2130968618;
        public static final int hiad_app_download_padding = 2130968619;
        public static final int hiad_app_download_width = 2130968620;
        public static final int hiad_app_icon_size = 2130968621;
        public static final int hiad_app_permission_width = 2130968622;
        public static final int hiad_download_bar_height = 2130968623;
        public static final int hiad_download_bar_item_icon_size = 2130968624;
        public static final int hiad_download_bar_item_min_text = 2130968625;
        public static final int hiad_download_bar_item_text = 2130968626;
        public static final int hiad_download_button_radius = 2130968627;
        public static final int hiad_download_button_stroke_processing_width = 2130968628;
        public static final int hiad_download_button_stroke_width = 2130968629;
        public static final int hiad_emui_master_body_1 = 2130968631;
        public static final int hiad_emui_master_body_2 = 2130968632;
        public static final int hiad_emui_master_caption_1 = 2130968633;
        public static final int hiad_emui_master_caption_2 = 2130968634;
        public static final int hiad_emui_master_display_1 = 2130968635;
        public static final int hiad_emui_master_display_2 = 2130968636;
        public static final int hiad_emui_master_display_3 = 2130968637;
        public static final int hiad_emui_master_display_4 = 2130968638;
        public static final int hiad_emui_master_display_5 = 2130968639;
        public static final int hiad_emui_master_subtitle = 2130968640;
        public static final int hiad_emui_master_title_1 = 2130968641;
        public static final int hiad_emui_master_title_2 = 2130968642;
        public static final int hiad_extand_download_button_radius = 2130968643;
        public static final int hiad_linespacing_l = 2130968644;
        public static final int hiad_linespacing_m = 2130968645;
        public static final int hiad_linespacing_s = 2130968646;
        public static final int hiad_margin_l = 2130968647;
        public static final int hiad_margin_m = 2130968648;
        public static final int hiad_margin_s = 2130968649;
        public static final int hiad_margin_xl = 2130968650;
        public static final int hiad_margin_xs = 2130968651;
        public static final int hiad_native_video_play_btn_h = 2130968655;
        public static final int hiad_native_video_play_btn_w = 2130968656;
        public static final int hiad_non_wifi_alert_msg_text_margin_side = 2130968657;
        public static final int hiad_non_wifi_alert_msg_text_size = 2130968658;
        public static final int hiad_non_wifi_play_button_h = 2130968659;
        public static final int hiad_non_wifi_play_button_w = 2130968660;
        public static final int hiad_padding_l = 2130968661;
        public static final int hiad_padding_m = 2130968662;
        public static final int hiad_padding_s = 2130968663;
        public static final int hiad_padding_xl = 2130968664;
        public static final int hiad_padding_xs = 2130968665;
        public static final int hiad_page_margin_side = 2130968666;
        public static final int hiad_radius_l = 2130968667;
        public static final int hiad_radius_m = 2130968668;
        public static final int hiad_radius_s = 2130968669;
        public static final int hiad_reward_button_height = 2130968670;
        public static final int hiad_text_12_sp = 2130968671;
        public static final int hiad_text_13_sp = 2130968672;
        public static final int hiad_text_14_sp = 2130968673;
        public static final int hiad_text_15_sp = 2130968674;
        public static final int hiad_text_16_sp = 2130968675;
        public static final int hiad_text_18_sp = 2130968676;
        public static final int hiad_text_9_sp = 2130968677;
        public static final int hiad_video_buffering_w = 2130968678;
        public static final int hiad_video_play_time_marge_l = 2130968679;
        public static final int hiad_video_progressbar_h = 2130968680;
        public static final int hiad_video_sound_toggle_h = 2130968681;
        public static final int hiad_video_sound_toggle_w = 2130968682;
        public static final int hiad_video_time_margin_b = 2130968683;
        public static final int hiad_video_total_time_marge_r = 2130968684;
        public static final int hiad_wifi_preload_label_v_m = 2130968685;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int hiad_choices_whythisad_info = 2131034157;
        public static final int hiad_choices_whythisad_x = 2131034158;

        private drawable() {
        }
    }

    public static final class id {
        public static final int hiad_id_video_texture_view = 2131099749;

        private id() {
        }
    }

    public static final class layout {
        public static final int hiad_view_video = 2131230742;

        private layout() {
        }
    }

    public static final class plurals {
        public static final int hiad_dismiss_dilaog = 2131361792;
        public static final int hiad_no_prompt_in_days = 2131361793;
        public static final int hiad_reward_countdown = 2131361794;

        private plurals() {
        }
    }

    public static final class string {
        public static final int hiad_ad_label = 2131427371;
        public static final int hiad_ad_label_new = 2131427372;
        public static final int hiad_app_installed = 2131427373;
        public static final int hiad_app_permission = 2131427374;
        public static final int hiad_choices_ad_closed = 2131427375;
        public static final int hiad_choices_ad_no_interest = 2131427376;
        public static final int hiad_choices_hide = 2131427377;
        public static final int hiad_choices_whythisad = 2131427378;
        public static final int hiad_consume_data_to_play_video = 2131427379;
        public static final int hiad_consume_data_to_play_video_no_data_size = 2131427380;
        public static final int hiad_continue_download = 2131427381;
        public static final int hiad_continue_download_new = 2131427382;
        public static final int hiad_continue_to_play = 2131427383;
        public static final int hiad_copy_link = 2131427384;
        public static final int hiad_data_size_prompt = 2131427385;
        public static final int hiad_default_app_name = 2131427386;
        public static final int hiad_default_skip_text = 2131427387;
        public static final int hiad_default_skip_text_time = 2131427388;
        public static final int hiad_detail = 2131427389;
        public static final int hiad_detail_download_now = 2131427390;
        public static final int hiad_dialog_accept = 2131427391;
        public static final int hiad_dialog_allow = 2131427392;
        public static final int hiad_dialog_cancel = 2131427393;
        public static final int hiad_dialog_close = 2131427394;
        public static final int hiad_dialog_continue = 2131427395;
        public static final int hiad_dialog_dismiss = 2131427396;
        public static final int hiad_dialog_install_desc = 2131427397;
        public static final int hiad_dialog_install_source = 2131427398;
        public static final int hiad_dialog_ok = 2131427399;
        public static final int hiad_dialog_open = 2131427400;
        public static final int hiad_dialog_reject = 2131427401;
        public static final int hiad_dialog_title = 2131427402;
        public static final int hiad_dialog_title_tip = 2131427403;
        public static final int hiad_download_app_via_mobile_data = 2131427404;
        public static final int hiad_download_download = 2131427405;
        public static final int hiad_download_download_with_size = 2131427406;
        public static final int hiad_download_failed_toast_content = 2131427407;
        public static final int hiad_download_file_corrupted = 2131427408;
        public static final int hiad_download_file_not_exist = 2131427409;
        public static final int hiad_download_install = 2131427410;
        public static final int hiad_download_installing = 2131427411;
        public static final int hiad_download_no_space = 2131427412;
        public static final int hiad_download_open = 2131427413;
        public static final int hiad_download_resume = 2131427414;
        public static final int hiad_download_retry_toast_content = 2131427415;
        public static final int hiad_download_use_mobile_network = 2131427416;
        public static final int hiad_download_use_mobile_network_zh = 2131427417;
        public static final int hiad_install_completed = 2131427418;
        public static final int hiad_landing_page_open_app = 2131427419;
        public static final int hiad_link_already_copied = 2131427420;
        public static final int hiad_mobile_download_prompt = 2131427421;
        public static final int hiad_network_error = 2131427422;
        public static final int hiad_network_no_available = 2131427423;
        public static final int hiad_no_more_remind = 2131427424;
        public static final int hiad_non_wifi_download_prompt = 2131427425;
        public static final int hiad_non_wifi_download_prompt_zh = 2131427426;
        public static final int hiad_open_in_browser = 2131427427;
        public static final int hiad_page_load_failed = 2131427428;
        public static final int hiad_permission_dialog_title = 2131427429;
        public static final int hiad_prepare_download = 2131427430;
        public static final int hiad_prepare_download_title = 2131427431;
        public static final int hiad_prepare_download_zh = 2131427432;
        public static final int hiad_privacy_policy = 2131427433;
        public static final int hiad_refresh = 2131427434;
        public static final int hiad_reminder_app_over_size = 2131427435;
        public static final int hiad_reward_close_dialog_close = 2131427436;
        public static final int hiad_reward_close_dialog_continue = 2131427437;
        public static final int hiad_reward_close_dialog_message = 2131427438;
        public static final int hiad_whether_download = 2131427439;
        public static final int hiad_wifi_loaded_already = 2131427440;
        public static final int hiad_wifi_loaded_already_zh = 2131427441;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] PPSBannerView = new int[]{attr.hiad_adId, attr.hiad_bannerSize};
        public static final int PPSBannerView_hiad_adId = 0;
        public static final int PPSBannerView_hiad_bannerSize = 1;
        public static final int[] PPSRoundCornerLayout = new int[]{attr.hiad_roundCorner};
        public static final int PPSRoundCornerLayout_hiad_roundCorner = 0;

        private styleable() {
        }
    }

    private R() {
    }
}
