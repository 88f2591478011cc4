package com.lanmerix.ew5.android;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int colorAccent=2130968621;
        public static int colorBackground=2130968622;
        public static int colorBlack=2130968623;
        public static int colorLanmerix=2130968624;
        public static int colorGray=2130968625;
        public static int colorPrimary=2130968626;
        public static int colorPrimaryDark=2130968627;
        public static int colorTitle=2130968628;
        public static int dialogbackgournd=2130968640;
    }
    public static final class dimen {
        private dimen() {}
        public static int activity_horizontal_margin=2131034193;
        public static int activity_vertical_margin=2131034194;
        public static int text_size_large=2131034232;
        public static int text_size_normal=2131034233;
    }

    public static final class drawable {
        private drawable() {}
        public static int lanmerix=2131099777;
    }

    public static final class id {
        private id() {}
        public static int activity_ew5=2131165243;
        public static int editText1=2131165308;
        public static int launcherLayout=2131165329;
        public static int mainLayout=2131165337;
        public static int textView=2131165410;
    }

    public static final class layout {
        private layout() {}
        public static int activity_ew5=2131361820;
        public static int background=2131361822;
        public static int launcher=2131361837;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int icon=2131427328;
        public static int icon_background=2131427329;
        public static int icon_foreground=2131427330;
        public static int icon_round=2131427331;
    }

    public static final class raw {
        private raw() {}
        public static int sub=2131492871;
    }

    public static final class string {
        private string() {}
        public static int achievement_collected_30_generals=2131558428;
        public static int achievement_collected_the_sets_of_keel=2131558429;
        public static int achievement_collected_the_sets_of_odin=2131558430;
        public static int achievement_collected_the_sets_of_paladin=2131558431;
        public static int achievement_collected_the_sets_of_titan=2131558432;
        public static int app_id=2131558434;
        public static int app_misconfigured=2131558435;
        public static int app_name=2131558436;
        public static int btn_positive=2131558437;
        public static int default_notification_channel_id=2131558457;
        public static int default_web_client_id=2131558458;
        public static int firebase_database_url=2131558465;
        public static int game_not_login=2131558466;
        public static int gamehelper_app_misconfigured=2131558467;
        public static int gamehelper_license_failed=2131558468;
        public static int gamehelper_sign_in_failed=2131558469;
        public static int gamehelper_unknown_error=2131558470;
        public static int gcm_defaultSenderId=2131558471;
        public static int get_token_fail=2131558472;
        public static int google_api_key=2131558473;
        public static int google_app_id=2131558474;
        public static int google_crash_reporting_api_key=2131558475;
        public static int google_storage_bucket=2131558476;
        public static int leaderboard_leaderboard=2131558477;
        public static int license_failed=2131558478;
        public static int msg_token_fmt=2131558479;
        public static int package_name=2131558493;
        public static int project_id=2131558495;
        public static int sign_in_failed=2131558504;
        public static int signin_failure=2131558505;
        public static int signin_other_error=2131558506;
        public static int title_error=2131558509;
        public static int unknown_error=2131558518;
        public static int warning_dpi=2131558519;
        public static int warning_title=2131558520;
    }

    public static final class style {
        private style() {}
        public static int AppTheme=2131623941;
        public static int NegativeButtonStyle=2131624098;
        public static int PositiveButtonStyle=2131624109;
        public static int ServiceDialog=2131624127;
    }
    public static final class xml {
        private xml() {}
        public static int network_security_config=2131755011;
        public static int provider_paths=2131755012;
    }
}
