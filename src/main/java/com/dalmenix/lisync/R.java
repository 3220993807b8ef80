package com.dalmenix.lisync;

public final class R {
    public static final class string {
        public static final int app_name = 2131099648;
        public static final int btn_logs = 2131099649;
        public static final int btn_stop = 2131099650;
        public static final int confirm_exit_app = 2131099651;
        public static final int copy_data_failed_invalid_appclone = 2131099652;
        public static final int copy_data_none_root = 2131099653;
        public static final int fail_to_set_defualt_sms_app = 2131099654;
        public static final int lbCopyData = 2131099655;
        public static final int lbHomepage = 2131099656;
        public static final int lb_desc_pc_sync = 2131099657;
        public static final int lb_sync_no_wifi_info = 2131099658;
        public static final int lb_sync_wifi_info_s = 2131099659;
        public static final int lb_title_pc_sync = 2131099660;
        public static final int lbexit = 2131099661;
        public static final int lbsync = 2131099662;
        public static final int set_defualt_sms_app = 2131099663;
        public static final int sync_service_running = 2131099664;
        public static final int tips_error_occur_s = 2131099665;
        public static final int tips_no_external_sdcard = 2131099666;
        public static final int website = 2131099667;
    }
    public static final class layout {
        public static final int main = 2131034112;
        public static final int view_home = 2131034113;
        public static final int view_notif_progress = 2131034114;
        public static final int view_sync = 2131034115;
    }
    public static final class id {
        public static final int btnCopyData = 2130968576;
        public static final int btnExit = 2130968577;
        public static final int btnHomepage = 2130968578;
        public static final int btnLogs = 2130968579;
        public static final int btnSync = 2130968580;
        public static final int contentView = 2130968581;
        public static final int lbVersion = 2130968582;
        public static final int lbWifiInfo = 2130968583;
        public static final int progress = 2130968584;
        public static final int subtitle = 2130968585;
        public static final int title = 2130968586;
    }
    public static final class drawable {
        public static final int btn = 2130903040;
        public static final int icon = 2130903041;
        public static final int main_bg = 2130903042;
        public static final int stop = 2130903043;
    }
    public static final class dimen {
        public static final int main_btn_height = 2130837504;
        public static final int main_btn_width = 2130837505;
    }
    public static final class color {
        public static final int default_text_color = 2130771968;
    }
}
