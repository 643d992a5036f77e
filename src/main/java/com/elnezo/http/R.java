package com.elnezo.http;

public final class R {

    private R() {
    }

    public static final class array {
        public static final int wlb_hot_apps_filter_packages = 2131623936;

        private array() {
        }
    }

    public static final class id {
        public static final int btn_launch = 2131034455;
        public static final int text_desc = 2131034727;
        public static final int text_state = 2131034728;

        private id() {
        }
    }

    public static final class layout {
        public static final int wlb_activity_recovery = 2131099843;

        private layout() {
        }
    }

    public static final class string {
        public static final int wlb_recovery_desc = 2131231120;
        public static final int wlb_recovery_launch = 2131231121;
        public static final int wlb_recovery_state_complete = 2131231122;
        public static final int wlb_recovery_state_doing = 2131231123;

        private string() {
        }
    }
}
