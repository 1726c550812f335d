package com.mivibex.library.multistatelayout;

public final class R {
    public static final class attr {
        public static final int multi_state_content = 0x7f010176;
        public static final int multi_state_default = 0x7f010177;
        public static final int multi_state_progress = 0x7f010174;
        public static final int multi_state_empty = 0x7f010173;
        public static final int multi_state_error = 0x7f010175;
        public static final int mainLayoutId = 0x7f010178;
    }

    public static final class id {
        public static final int progress = 0x7f10005a;
        public static final int empty = 0x7f100058;
        public static final int multi_state_empty = 0x7f1001d0;
        public static final int error = 0x7f100059;
        public static final int multi_state_error = 0x7f1001d1;
        public static final int multi_state_content = 0x7f1001ce;
        public static final int content = 0x7f100057;
        public static final int multi_state_progress = 0x7f1001cf;
    }

    public static final class layout {
        public static final int widget_multi_state_main_layout = 0x7f0400b5;
        public static final int widget_multi_state_empty_layout = 0x7f0400b3;
        public static final int widget_multi_state_progress_layout = 0x7f0400b6;
        public static final int widget_multi_state_error_layout = 0x7f0400b4;
    }

    public static final class string {
        public static final int app_name = 0x7f0a0048;
        public static final int multi_state_empty = 0x7f0a0064;
        public static final int multi_state_error = 0x7f0a0065;
    }

    public static final class styleable {
        /**
         * Attributes that can be used with a MultiStateLayout.
         *
         * @see #MultiStateLayout_multi_state_content
         * @see #MultiStateLayout_multi_state_default
         * @see #MultiStateLayout_multi_state_empty
         * @see #MultiStateLayout_multi_state_error
         * @see #MultiStateLayout_multi_state_progress
         * @see #MultiStateLayout_mainLayoutId
         */
        public static final int[] MultiStateLayout = {
                0x7f010173, 0x7f010174, 0x7f010175, 0x7f010176, 0x7f010177, 0x7f010178
        };
        public static final int MultiStateLayout_multi_state_content = 3;
        public static final int MultiStateLayout_multi_state_default = 4;
        public static final int MultiStateLayout_multi_state_empty = 0;
        public static final int MultiStateLayout_multi_state_error = 2;
        public static final int MultiStateLayout_multi_state_progress = 1;
        public static final int MultiStateLayout_mainLayoutId = 5;
    }
}
