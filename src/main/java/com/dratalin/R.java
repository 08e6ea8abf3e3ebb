package com.dratalin;

public final class R {
    private R() {
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130968675;
        public static final int notification_icon_bg_color = 2130968676;
        public static final int notification_material_background_media_default_color = 2130968677;
        public static final int pictureselect_transparent = 2130968694;
        public static final int pictureselect_transparent_divider = 2130968695;
        public static final int primary_text_default_material_dark = 2130968697;
        public static final int ripple_material_light = 2130968700;
        public static final int secondary_text_default_material_dark = 2130968703;
        public static final int secondary_text_default_material_light = 2130968704;

        private color() {
        }
    }

    public static final class dimen {
        public static final int image_thumbnail_size = 2131034177;
        public static final int image_thumbnail_spacing = 2131034178;
        public static final int notification_action_icon_size = 2131034241;
        public static final int notification_action_text_size = 2131034242;
        public static final int notification_big_circle_margin = 2131034243;
        public static final int notification_content_margin_start = 2131034244;
        public static final int notification_large_icon_height = 2131034245;
        public static final int notification_large_icon_width = 2131034246;
        public static final int notification_main_column_padding_top = 2131034247;
        public static final int notification_media_narrow_margin = 2131034248;
        public static final int notification_right_icon_size = 2131034249;
        public static final int notification_right_side_padding_top = 2131034250;
        public static final int notification_small_icon_background_padding = 2131034251;
        public static final int notification_small_icon_size_as_large = 2131034252;
        public static final int notification_subtext_size = 2131034253;
        public static final int notification_top_pad = 2131034254;
        public static final int notification_top_pad_large_text = 2131034255;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int btn_check_dark = 2131099649;
        public static final int btn_check_light = 2131099650;
        public static final int empty_photo = 2131099666;
        public static final int ic_arrow_left_white = 2131099667;
        public static final int ic_launcher = 2131099668;
        public static final int ic_launcher_round = 2131099669;
        public static final int notification_action_background = 2131099709;
        public static final int notification_bg = 2131099710;
        public static final int notification_bg_low = 2131099711;
        public static final int notification_bg_low_normal = 2131099712;
        public static final int notification_bg_low_pressed = 2131099713;
        public static final int notification_bg_normal = 2131099714;
        public static final int notification_bg_normal_pressed = 2131099715;
        public static final int notification_icon_background = 2131099716;
        public static final int notification_template_icon_bg = 2131099717;
        public static final int notification_template_icon_low_bg = 2131099718;
        public static final int notification_tile_bg = 2131099719;
        public static final int notify_panel_notification_icon_bg = 2131099720;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131165184;
        public static final int action_container = 2131165185;
        public static final int action_divider = 2131165186;
        public static final int action_image = 2131165187;
        public static final int action_text = 2131165189;
        public static final int actions = 2131165191;
        public static final int back = 2131165196;
        public static final int cancel = 2131165224;
        public static final int cancel_action = 2131165226;
        public static final int cb_imageview = 2131165227;
        public static final int chronometer = 2131165233;
        public static final int confirm = 2131165235;
        public static final int end_padder = 2131165253;
        public static final int error = 2131165255;
        public static final int gv_main = 2131165262;
        public static final int icon = 2131165265;
        public static final int icon_group = 2131165267;
        public static final int info = 2131165274;
        public static final int iv_imageView = 2131165283;
        public static final int line1 = 2131165294;
        public static final int line3 = 2131165295;
        public static final int media_actions = 2131165308;
        public static final int none = 2131165316;
        public static final int normal = 2131165317;
        public static final int notification_background = 2131165318;
        public static final int notification_main_column = 2131165319;
        public static final int notification_main_column_container = 2131165320;
        public static final int progress = 2131165330;
        public static final int right_icon = 2131165370;
        public static final int right_side = 2131165372;
        public static final int status_bar_latest_event_content = 2131165385;
        public static final int text = 2131165390;
        public static final int text2 = 2131165391;
        public static final int time = 2131165392;
        public static final int title = 2131165393;
        public static final int top = 2131165398;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131230720;
        public static final int status_bar_notification_info_maxnum = 2131230722;

        private integer() {
        }
    }

    public static final class layout {
        public static final int activity_image_choice = 2131296257;
        public static final int imageview = 2131296280;
        public static final int notification_action = 2131296298;
        public static final int notification_action_tombstone = 2131296299;
        public static final int notification_media_action = 2131296300;
        public static final int notification_media_cancel_action = 2131296301;
        public static final int notification_template_big_media = 2131296302;
        public static final int notification_template_big_media_custom = 2131296303;
        public static final int notification_template_big_media_narrow = 2131296304;
        public static final int notification_template_big_media_narrow_custom = 2131296305;
        public static final int notification_template_custom_big = 2131296306;
        public static final int notification_template_icon_group = 2131296307;
        public static final int notification_template_lines_media = 2131296308;
        public static final int notification_template_media = 2131296309;
        public static final int notification_template_media_custom = 2131296310;
        public static final int notification_template_part_chronometer = 2131296311;
        public static final int notification_template_part_time = 2131296312;
        public static final int view_image_progress = 2131296327;

        private layout() {
        }
    }

    public static final class string {
        public static final int my_name = 2131492908;
        public static final int status_bar_notification_info_overflow = 2131492915;

        private string() {
        }
    }

    public static final class style {
        public static final int MyTheme = 2131558407;

        private style() {
        }
    }
}
