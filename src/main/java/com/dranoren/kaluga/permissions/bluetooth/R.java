package com.dranoren.kaluga.permissions.bluetooth;

public final class R {
    private R() {
    }

    public final static class style {

        public static final int Permissions = 2131951931;

        private style() {
        }
    }

}
