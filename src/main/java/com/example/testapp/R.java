package com.example.testapp;

/** Application-specific resources. */
public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int actionbar_background_trans = 0x7f06001b;
        public static final int amex_edit_text_hint_color = 0x7f06001f;
        public static final int amex_list_icon_tint = 0x7f060020;
        public static final int amex_list_item_icon_tint = 0x7f060021;
        public static final int amex_list_item_tap = 0x7f060022;
        public static final int amex_page_button_icon_tint = 0x7f060023;
        public static final int amex_primary_text = 0x7f060024;
        public static final int amex_text_titlebar_text = 0x7f060027;
        public static final int amex_titlebar_icon_tint = 0x7f060028;
        public static final int app_background = 0x7f06002b;
        public static final int app_background_utility = 0x7f06002d;
        public static final int background_stat_box = 0x7f060036;
        public static final int black_38 = 0x7f060038;
        public static final int black_52 = 0x7f060039;
        public static final int box_score_box_background_period = 0x7f06003f;
        public static final int box_score_box_background_total = 0x7f060040;
        public static final int calendar_detail_background = 0x7f060053;
        public static final int headline_icon_tint = 0x7f060100;
        public static final int list_icon_tint = 0x7f060113;
        public static final int list_item_icon_tint = 0x7f060114;
        public static final int list_item_tap = 0x7f060115;
        public static final int menu_list_background = 0x7f060140;
        public static final int nav_menu_icon_tint = 0x7f06018b;
        public static final int nav_menu_text = 0x7f06018c;
        public static final int nav_menu_text_sel = 0x7f06018d;
        public static final int onboarding_action_button = 0x7f0601a2;
        public static final int onboarding_text_bg = 0x7f0601a5;
        public static final int page_button_icon_tint = 0x7f0601a7;
        public static final int radio_button_glow = 0x7f0601ef;
        public static final int radio_button_text = 0x7f0601f0;
        public static final int shadow_black = 0x7f06020a;
        public static final int shadow_black_disabled = 0x7f06020b;
        public static final int shadow_white = 0x7f06020c;
        public static final int shadow_white_disabled = 0x7f06020d;
        public static final int text_38 = 0x7f060224;
        public static final int text_52 = 0x7f060225;
        public static final int text_aa = 0x7f060226;
        public static final int text_black = 0x7f060227;
        public static final int text_black_disabled = 0x7f060228;
        public static final int text_general_text = 0x7f06022d;
        public static final int text_general_text_title = 0x7f06022e;
        public static final int text_light_gray = 0x7f060231;
        public static final int text_light_gray_disabled = 0x7f060232;
        public static final int text_nav_menu_shadow = 0x7f060233;
        public static final int text_nav_menu_text = 0x7f060234;
        public static final int text_page_button_text = 0x7f060236;
        public static final int text_page_button_text_disabled = 0x7f060237;
        public static final int text_verizon = 0x7f06023c;
        public static final int text_white = 0x7f06023d;
        public static final int text_white_disabled = 0x7f06023e;
        public static final int ticket_hub_login_overlay_text = 0x7f060240;
        public static final int titlebar_icon_tint = 0x7f060241;
        public static final int widget_general_text = 0x7f06026e;
        public static final int widget_highlight_text = 0x7f06026f;
        public static final int widget_in_name = 0x7f060270;
        public static final int widget_score = 0x7f060271;
    }

    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 0x7f070054;
        public static final int activity_vertical_margin = 0x7f070055;
        public static final int titlebar_height = 0x7f0702b0;
    }

    public static final class string {
        private string() {}

        public static final int action_settings = 0x7f1201d0;
        public static final int app_name = 0x7f1202b3;
        public static final int hello_world = 0x7f12047b;
    }

    public static final class id {
        private id() {}

        public static final int action_settings = 0x7f0a00d1;
        public static final int loyalty_message = 0x7f0a0961;
        public static final int table_item_icon = 0x7f0a1003;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_main = 0x7f0d0022;
        public static final int loyalty_toast = 0x7f0d027a;
    }

    public static final class menu {
        private menu() {}

        public static final int main = 0x7f0e0004;
    }

    public static final class style {
        private style() {}

        public static final int AppBaseTheme = 0x7f13000a;

        public static final int AppTheme = 0x7f13000b;

        public static final int text_general = 0x7f130427;
    }

}
