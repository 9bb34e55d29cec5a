package com.dranoren.kaluga.service;

public final class R {
    private R() {
    }

    public final static class style {

        public static final int Service = 2131951963;

        private style() {
        }
    }

}
