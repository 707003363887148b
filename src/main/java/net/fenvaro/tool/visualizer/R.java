package net.fenvaro.tool.visualizer;

public final class R {
    public static final class anim {
        public static final int fadein = 2130771993;
        public static final int fadeout = 2130771994;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165259;
        public static final int activity_vertical_margin = 2131165260;
    }

    public static final class drawable {
        public static final int button_left = 2131230823;
        public static final int button_right = 2131230824;
        public static final int go_to_back = 2131230864;
        public static final int visualizer_close = 2131230996;
        public static final int visualizer_open = 2131230997;
    }

    public static final class id {
        public static final int backBtn = 2131296433;
        public static final int contentLayout = 2131296720;
        public static final int cover = 2131296738;
        public static final int leftBtn = 2131297152;
        public static final int moreBtn = 2131297285;
        public static final int panelLayout = 2131297384;
        public static final int rightBtn = 2131297509;
        public static final int visualizer_close = 2131297845;
        public static final int visualizer_full = 2131297846;
    }

    public static final class layout {
        public static final int myvisualizer_layout = 2131427441;
        public static final int visualizer_layout = 2131427477;
    }

    public static final class menu {
        public static final int main = 2131492864;
    }

    public static final class string {
        public static final int action_settings = 2131689503;
        public static final int app_name = 2131689512;
        public static final int background = 2131689516;
        public static final int blue = 2131689518;
        public static final int blue_orange = 2131689519;
        public static final int border = 2131689520;
        public static final int borders = 2131689521;
        public static final int bottom_background = 2131689522;
        public static final int control_mode_background = 2131689532;
        public static final int creamy = 2131689539;
        public static final int custom = 2131689540;
        public static final int dark_light = 2131689543;
        public static final int divider = 2131689554;
        public static final int got_it = 2131689576;
        public static final int green = 2131689577;
        public static final int hello_world = 2131689578;
        public static final int highlight_background = 2131689579;
        public static final int highlight_text = 2131689580;
        public static final int icon = 2131689582;
        public static final int light = 2131689593;
        public static final int move_device = 2131689609;
        public static final int no_info = 2131689615;
        public static final int orange = 2131689623;
        public static final int pressed_background = 2131689640;
        public static final int standard_language = 2131689673;
        public static final int text = 2131689678;
        public static final int text_secondary = 2131689679;
        public static final int top_background = 2131689691;
        public static final int visualizer_background = 2131689699;
        public static final int window_background = 2131689700;
        public static final int window_text = 2131689701;
        public static final int window_text_disabled = 2131689702;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131755014;
        public static final int FadeAnimation = 2131755174;
        public static final int MenuDialog = 2131755183;
        public static final int NoAnimation = 2131755189;
    }
}
