package com.ixrorel.basic.zxing;

public final class R {

    public static final class color {
        public static final int contents_text = 2131034213;
        public static final int encode_view = 2131034282;
        public static final int possible_result_points = 2131034379;
        public static final int result_minor_text = 2131034391;
        public static final int result_points = 2131034392;
        public static final int result_text = 2131034393;
        public static final int result_view = 2131034394;
        public static final int status_text = 2131034405;
        public static final int transparent = 2131034416;
        public static final int viewfinder_laser = 2131034431;
        public static final int viewfinder_mask = 2131034432;
    }

    public static final class raw {
        public static final int beep = 2131689472;
    }

    public static final class string {
        public static final int button_ok = 2131755044;
        public static final int msg_camera_framework_bug = 2131755094;
    }
}
