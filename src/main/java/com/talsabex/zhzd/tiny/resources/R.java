package com.talsabex.zhzd.tiny.resources;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int tn_facebook_app_id = 2131296258;
        public static final int tn_fb_login_protocol_scheme = 2131296259;
        public static final int tn_google_app_id = 2131296276;

        private string() {
        }
    }

    public static final class xml {
        public static final int tn_network_security_config = 2131492864;

        private xml() {
        }
    }
}
