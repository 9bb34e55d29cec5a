package com.dranoren.kaluga.hud;

public final class R {
    private R() {
    }

    public final static class color {

        public static final int li_colorAccent = 2131034336;

        public static final int li_colorBackground = 2131034337;

        private color() {
        }
    }


    public final static class id {

        public static final int content_view = 2131296435;

        public static final int progress_bar = 2131296900;

        public static final int text_view = 2131297050;

        private id() {
        }
    }


    public final static class layout {

        public static final int loading_indicator_view = 2131492988;

        private layout() {
        }
    }

}
