package com.lanviza.sdk;

public final class R {

    public static final class layout {

        public static final int activity_web_view_test      = 0x7F040025;
        public static final int hidden_views_test            = 0x7F040048;
    }

    public static final class id {

        public static final int hidden_button_1               = 0x7F0E0155;
        public static final int hidden_button_2               = 0x7F0E0156;
        public static final int hidden_container              = 0x7F0E0154;
        public static final int webViewContainer              = 0x7F0E00ED;
        public static final int webview                       = 0x7F0E00EE;
    }
}
