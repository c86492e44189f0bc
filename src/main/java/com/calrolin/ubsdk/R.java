package com.calrolin.ubsdk;

public final class R {
    public static final class id {
        public static final int closeBtn=0x7f0b00a6;
        public static final int webView=0x7f0b00a5;
    }
    public static final class layout {
        public static final int web_view=0x7f030030;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
}
