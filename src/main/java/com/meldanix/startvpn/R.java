package com.meldanix.startvpn;

public final class R {
    private R() {}

    public static final class drawable {
        public static int launch_background = 2131099654;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131361792;

        private mipmap() {}
    }

    public static final class style {
        public static int LaunchTheme = 2131492864;
        public static int NormalTheme = 2131492865;

        private style() {}
    }
}
