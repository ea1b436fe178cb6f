package com.evberen.adsdk;

public final class R {
    public static final class color {
        public static final int BgWhite = 2131099648;
        public static final int black = 2131099694;
    }

    public static final class drawable {
        public static final int movie_details_button_background = 2131231001;
    }

    public static final class id {
        public static final int ad_player = 2131361872;
        public static final int ad_skipButton = 2131361873;
    }

    public static final class layout {
        public static final int ad_layout = 2131492896;
    }

    public static final class string {
        public static final int app_name = 2131689543;
    }
}
