package cn.vallatix;

public final class R {
    public static final class attr {
        public static final int animationVelocity = 2130772072;
        public static final int insetBottom = 2130772078;
        public static final int insetLeft = 2130772075;
        public static final int insetRight = 2130772076;
        public static final int insetTop = 2130772077;
        public static final int measureFactor = 2130772074;
        public static final int offColor = 2130772069;
        public static final int offDrawable = 2130772059;
        public static final int onColor = 2130772068;
        public static final int onDrawable = 2130772058;
        public static final int radius = 2130772073;
        public static final int thumbColor = 2130772070;
        public static final int thumbDrawable = 2130772060;
        public static final int thumbPressedColor = 2130772071;
        public static final int thumb_height = 2130772067;
        public static final int thumb_margin = 2130772061;
        public static final int thumb_marginBottom = 2130772063;
        public static final int thumb_marginLeft = 2130772064;
        public static final int thumb_marginRight = 2130772065;
        public static final int thumb_marginTop = 2130772062;
        public static final int thumb_width = 2130772066;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165252;
        public static final int activity_vertical_margin = 2131165253;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837647;
        public static final int md_back_off = 2130837707;
        public static final int md_back_on = 2130837708;
        public static final int md_switch_thumb_disable = 2130837709;
        public static final int md_switch_thumb_off_normal = 2130837710;
        public static final int md_switch_thumb_off_pressed = 2130837711;
        public static final int md_switch_thumb_on_normal = 2130837712;
        public static final int md_switch_thumb_on_pressed = 2130837713;
        public static final int md_thumb = 2130837714;
    }

    public static final class string {
        public static final int app_name = 2131099680;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230723;
        public static final int AppTheme = 2131230843;
        public static final int MD = 2131230897;
    }

    public static final class styleable {
        public static final int[] SwitchButton = new int[]{2130772058, 2130772059, 2130772060, 2130772061, 2130772062, 2130772063, 2130772064, 2130772065, 2130772066, 2130772067, 2130772068, 2130772069, 2130772070, 2130772071, 2130772072, 2130772073, 2130772074, 2130772075, 2130772076, 2130772077, 2130772078};
        public static final int SwitchButton_animationVelocity = 14;
        public static final int SwitchButton_insetBottom = 20;
        public static final int SwitchButton_insetLeft = 17;
        public static final int SwitchButton_insetRight = 18;
        public static final int SwitchButton_insetTop = 19;
        public static final int SwitchButton_measureFactor = 16;
        public static final int SwitchButton_offColor = 11;
        public static final int SwitchButton_offDrawable = 1;
        public static final int SwitchButton_onColor = 10;
        public static final int SwitchButton_onDrawable = 0;
        public static final int SwitchButton_radius = 15;
        public static final int SwitchButton_thumbColor = 12;
        public static final int SwitchButton_thumbDrawable = 2;
        public static final int SwitchButton_thumbPressedColor = 13;
        public static final int SwitchButton_thumb_height = 9;
        public static final int SwitchButton_thumb_margin = 3;
        public static final int SwitchButton_thumb_marginBottom = 5;
        public static final int SwitchButton_thumb_marginLeft = 6;
        public static final int SwitchButton_thumb_marginRight = 7;
        public static final int SwitchButton_thumb_marginTop = 4;
        public static final int SwitchButton_thumb_width = 8;
    }
}
