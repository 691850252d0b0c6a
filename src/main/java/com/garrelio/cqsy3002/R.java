package com.garrelio.cqsy3002;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static int webview = 0x7f0700b9;
        public static int loadHtmlProgress = 0x7f070073;
        public static int closeBtn = 0x7f07004c;

        public static int loading_layout = 0x7f070074;
        public static int layout = 0x7f07006e;
        public static int logoView = 0x7f070075;
        public static int tipsView = 0x7f0700af;
    }

    public static final class layout {
        private layout() {}
        public static int splash_dialog = 0x7f0a002e;

        public static int splash_dialog_ninthpalace = 0x7f0a002f;
        public static int activity_webview = 0x7f0a001d;
    }

    public static final class dimen {
        private dimen() {}


        public static int activity_horizontal_margin = 0x7f05004e;

        public static int activity_vertical_margin = 0x7f05004f;
    }

    public static final class drawable {
        private drawable() {}
        public static int loading = 0x7f060061;

    }

    public static final class string {
        private string() {}
        public static int alert_dialog_title = 0x7f0c001c;

        public static int on_back_pressed = 0x7f0c0021;
        public static int title_activity_webview = 0x7f0c0028;

        public static int app_name = 0x7f0c001d;
        public static int close = 0x7f0c0000;
        public static int privacy_message = 0x7f0c0001;
        public static int privacy_agree = 0x7f0c0002;
        public static int privacy_disagree = 0x7f0c0003;

    }

    public static final class style {
        private style() {}
        public static int Splash = 0x7f0d00bf;

        public static int ReaderStyle = 0x7f0d00ac;

    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0b0000;

    }
}
