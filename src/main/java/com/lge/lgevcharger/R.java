package com.lge.lgevcharger;

public final class R {
    private R() {
    }

    /**
     * Animation resource IDs
     */
    public static final class anim {
        private anim() {
        }

        public static final int rotate = 0x7f01001f;
    }

    /**
     * Color resource IDs
     */
    public static final class color {
        private color() {
        }

        public static final int black = 0x7f050021;
        public static final int gray = 0x7f050068;
        public static final int gray_bg = 0x7f050069;
        public static final int purple_200 = 0x7f0500c5;
        public static final int purple_500 = 0x7f0500c6;
        public static final int purple_700 = 0x7f0500c7;
        public static final int red = 0x7f0500c9;
        public static final int teal_200 = 0x7f0500d6;
        public static final int teal_700 = 0x7f0500d7;
        public static final int white = 0x7f0500dc;
    }

    /**
     * Drawable resource IDs
     */
    public static final class drawable {
        private drawable() {
        }

        public static final int btn_left_round_popup = 0x7f070063;
        public static final int btn_right_round_popup = 0x7f070068;
        public static final int btn_round_bg = 0x7f070069;
        public static final int btn_round_disable = 0x7f07006a;
        public static final int btn_round_gray = 0x7f07006b;
        public static final int btn_round_popup = 0x7f07006c;
        public static final int btn_short_left_bg = 0x7f07006d;
        public static final int btn_short_right_bg = 0x7f07006e;
        public static final int button_app_setting = 0x7f07006f;
        public static final int button_connection = 0x7f070070;
        public static final int button_down = 0x7f070071;
        public static final int button_home = 0x7f070072;
        public static final int button_minus = 0x7f070073;
        public static final int button_next = 0x7f070074;
        public static final int button_plus = 0x7f070075;
        public static final int button_up = 0x7f070076;
        public static final int ic_arrow_nor = 0x7f070092;
        public static final int ic_arrow_pre = 0x7f070093;
        public static final int ic_charger_dis = 0x7f070094;
        public static final int ic_charger_nor = 0x7f070095;
        public static final int ic_charger_pre = 0x7f070096;
        public static final int ic_check_nor = 0x7f070097;
        public static final int ic_check_pre = 0x7f070098;
        public static final int ic_check_sel = 0x7f070099;
        public static final int ic_connection_nor = 0x7f07009a;
        public static final int ic_connection_pre = 0x7f07009b;
        public static final int ic_home_nor = 0x7f07009c;
        public static final int ic_home_pre = 0x7f07009d;
        public static final int ic_launcher_background = 0x7f07009e;
        public static final int ic_launcher_foreground = 0x7f07009f;
        public static final int ic_load_dis = 0x7f0700a0;
        public static final int ic_load_nor = 0x7f0700a1;
        public static final int ic_loading = 0x7f0700a2;
        public static final int ic_minus_nor = 0x7f0700a3;
        public static final int ic_minus_pre = 0x7f0700a4;
        public static final int ic_password_hide = 0x7f0700a9;
        public static final int ic_password_look = 0x7f0700aa;
        public static final int ic_plus_nor = 0x7f0700ab;
        public static final int ic_plus_pre = 0x7f0700ac;
        public static final int ic_search = 0x7f0700ad;
        public static final int ic_select_arrow_nor = 0x7f0700ae;
        public static final int ic_select_arrow_pre = 0x7f0700af;
        public static final int ic_select_arrow_up_nor = 0x7f0700b0;
        public static final int ic_select_arrow_up_pre = 0x7f0700b1;
        public static final int ic_setting_app_nor = 0x7f0700b2;
        public static final int ic_setting_app_pre = 0x7f0700b3;
        public static final int ic_setting_dis = 0x7f0700b4;
        public static final int ic_setting_nor = 0x7f0700b5;
        public static final int ic_setting_pre = 0x7f0700b6;
        public static final int ic_timer = 0x7f0700b7;
        public static final int ic_wifi_0 = 0x7f0700b8;
        public static final int ic_wifi_1 = 0x7f0700b9;
        public static final int ic_wifi_f = 0x7f0700ba;
        public static final int ic_wifi_n = 0x7f0700bb;
        public static final int ic_wifi_setting = 0x7f0700bc;
        public static final int ic_x = 0x7f0700bd;
        public static final int info_bg = 0x7f0700be;
        public static final int menu_bg = 0x7f0700c6;
        public static final int menu_bg_dis = 0x7f0700c7;
        public static final int popup_bg = 0x7f0700de;
        public static final int progress_bg = 0x7f0700df;
        public static final int progress_image = 0x7f0700e0;
        public static final int scrollbar_thumb = 0x7f0700e1;
        public static final int scrollbar_track = 0x7f0700e2;
        public static final int switch_off = 0x7f0700e3;
        public static final int switch_on = 0x7f0700e4;
    }

    /**
     * Font resource IDs
     */
    public static final class font {
        private font() {
        }

        public static final int font = 0x7f080000;
        public static final int notosanscjkkr_bold = 0x7f080001;
        public static final int notosanscjkkr_medium = 0x7f080002;
        public static final int notosanscjkkr_regular = 0x7f080003;
    }

    /**
     * ID resource IDs
     */
    public static final class id {
        private id() {
        }

        public static final int ConnectingArea = 0x7f090004;
        public static final int app_info = 0x7f090053;
        public static final int barArea = 0x7f09005a;
        public static final int bottomArea = 0x7f090062;
        public static final int bt_list = 0x7f090067;
        public static final int bt_moel = 0x7f090068;
        public static final int bt_name = 0x7f090069;
        public static final int bt_serial = 0x7f09006a;
        public static final int btnSetLoad = 0x7f09006b;
        public static final int btnText = 0x7f09006c;
        public static final int btn_auth = 0x7f09006d;
        public static final int btn_cancel = 0x7f09006e;
        public static final int btn_connect = 0x7f09006f;
        public static final int btn_continue = 0x7f090070;
        public static final int btn_etc = 0x7f090071;
        public static final int btn_label = 0x7f090072;
        public static final int btn_load_info = 0x7f090073;
        public static final int btn_loc = 0x7f090074;
        public static final int btn_master = 0x7f090075;
        public static final int btn_network = 0x7f090076;
        public static final int btn_ok = 0x7f090077;
        public static final int btn_pwd = 0x7f090078;
        public static final int btn_reset = 0x7f090079;
        public static final int btn_sel = 0x7f09007a;
        public static final int btn_set_load = 0x7f09007b;
        public static final int btn_sound = 0x7f09007c;
        public static final int cancel_label = 0x7f090081;
        public static final int chargerEmpty = 0x7f090089;
        public static final int chargerExist = 0x7f09008a;
        public static final int chargerList = 0x7f09008b;
        public static final int closeArea = 0x7f090098;
        public static final int closeBtn = 0x7f090099;
        public static final int confirmArea = 0x7f09009c;
        public static final int confirmBtn = 0x7f09009d;
        public static final int connect_area = 0x7f09009f;
        public static final int continue_label = 0x7f0900a4;
        public static final int controlerArea = 0x7f0900a6;
        public static final int delBtn = 0x7f0900b3;
        public static final int detail = 0x7f0900bb;
        public static final int div = 0x7f0900c3;
        public static final int dot = 0x7f0900c4;
        public static final int dropBtn = 0x7f0900cd;
        public static final int dropGroupBtn = 0x7f0900ce;
        public static final int dropMenus = 0x7f0900cf;
        public static final int etc = 0x7f0900d9;
        public static final int groupArea = 0x7f0900ed;
        public static final int group_list = 0x7f0900ef;
        public static final int guideArea = 0x7f0900f2;
        public static final int home_btn = 0x7f0900f6;
        public static final int id = 0x7f0900fc;
        public static final int idDelBtn = 0x7f0900fd;
        public static final int idInput = 0x7f0900fe;
        public static final int idInputArea = 0x7f0900ff;
        public static final int id_area = 0x7f090100;
        public static final int idx = 0x7f090101;
        public static final int idx_area = 0x7f090102;
        public static final int img_connect = 0x7f090107;
        public static final int img_connecting = 0x7f090108;
        public static final int img_load = 0x7f090109;
        public static final int img_search = 0x7f09010a;
        public static final int img_setup = 0x7f09010b;
        public static final int infoArea = 0x7f09010f;
        public static final int info_area = 0x7f090110;
        public static final int info_board = 0x7f090111;
        public static final int info_coc = 0x7f090112;
        public static final int info_model = 0x7f090113;
        public static final int info_ocpp = 0x7f090114;
        public static final int info_scroll = 0x7f090115;
        public static final int info_serial = 0x7f090116;
        public static final int info_sw = 0x7f090117;
        public static final int inputMax = 0x7f090118;
        public static final int input_pw = 0x7f090119;
        public static final int ipArea = 0x7f09011b;
        public static final int ivNew = 0x7f09011e;
        public static final int ivNewCK = 0x7f09011f;
        public static final int ivOld = 0x7f090120;
        public static final int ivShow = 0x7f090121;
        public static final int labelArea = 0x7f090124;
        public static final int labelEmpty = 0x7f090125;
        public static final int labelGroup = 0x7f090126;
        public static final int labelIP = 0x7f090127;
        public static final int labelId = 0x7f090128;
        public static final int labelLoad = 0x7f090129;
        public static final int labelMaster = 0x7f09012a;
        public static final int labelMax = 0x7f09012b;
        public static final int labelMaxload = 0x7f09012c;
        public static final int labelMultiple = 0x7f09012d;
        public static final int labelNW = 0x7f09012e;
        public static final int labelPW = 0x7f09012f;
        public static final int labelPower = 0x7f090130;
        public static final int labelServer = 0x7f090131;
        public static final int labelTotal = 0x7f090132;
        public static final int labelVGuide = 0x7f090133;
        public static final int labelVolume = 0x7f090134;
        public static final int labelWifi = 0x7f090135;
        public static final int label_cancel = 0x7f090136;
        public static final int label_connect = 0x7f090137;
        public static final int label_id = 0x7f090138;
        public static final int label_idx = 0x7f090139;
        public static final int label_load = 0x7f09013a;
        public static final int label_model = 0x7f09013b;
        public static final int label_notfication = 0x7f09013c;
        public static final int label_ok = 0x7f09013d;
        public static final int label_serial = 0x7f09013e;
        public static final int label_version = 0x7f09013f;
        public static final int lableArea = 0x7f090141;
        public static final int lang = 0x7f090142;
        public static final int langArea = 0x7f090143;
        public static final int langList = 0x7f090144;
        public static final int langSelArea = 0x7f090145;
        public static final int lang_list = 0x7f090146;
        public static final int langtext = 0x7f090147;
        public static final int leftBtn = 0x7f09014b;
        public static final int line = 0x7f09014e;
        public static final int line2 = 0x7f090150;
        public static final int line3 = 0x7f090151;
        public static final int line4 = 0x7f090152;
        public static final int line5 = 0x7f090153;
        public static final int link = 0x7f090155;
        public static final int listLabels = 0x7f090156;
        public static final int load = 0x7f090159;
        public static final int loadArea = 0x7f09015a;
        public static final int loadInputArea = 0x7f09015b;
        public static final int loadListArea = 0x7f09015c;
        public static final int loadMaxArea = 0x7f09015d;
        public static final int loadMaxValue = 0x7f09015e;
        public static final int loadMgrBtn = 0x7f09015f;
        public static final int loadTotal = 0x7f090160;
        public static final int load_area = 0x7f090161;
        public static final int load_info = 0x7f090162;
        public static final int load_list = 0x7f090163;
        public static final int load_set = 0x7f090164;
        public static final int localSelArea = 0x7f090165;
        public static final int localText = 0x7f090166;
        public static final int local_eng = 0x7f090167;
        public static final int local_fr = 0x7f090168;
        public static final int local_kor = 0x7f090169;
        public static final int loginBtn = 0x7f09016a;
        public static final int loginLabel = 0x7f09016b;
        public static final int loginPath = 0x7f09016c;
        public static final int loginTitle = 0x7f09016d;
        public static final int mainLayout = 0x7f09016e;
        public static final int mainNoti = 0x7f09016f;
        public static final int master_set = 0x7f090171;
        public static final int menuText1 = 0x7f090174;
        public static final int menuText2 = 0x7f090175;
        public static final int menuTitle = 0x7f090176;
        public static final int menu_auth = 0x7f090177;
        public static final int menu_auto = 0x7f090178;
        public static final int menu_connect = 0x7f090179;
        public static final int menu_eng = 0x7f09017a;
        public static final int menu_etc = 0x7f09017b;
        public static final int menu_fr = 0x7f09017c;
        public static final int menu_kor = 0x7f09017d;
        public static final int menu_load = 0x7f09017e;
        public static final int menu_load_info = 0x7f09017f;
        public static final int menu_load_setup = 0x7f090180;
        public static final int menu_loc = 0x7f090181;
        public static final int menu_logout = 0x7f090182;
        public static final int menu_manual = 0x7f090183;
        public static final int menu_master = 0x7f090184;
        public static final int menu_network = 0x7f090185;
        public static final int menu_opensource = 0x7f090186;
        public static final int menu_path = 0x7f090187;
        public static final int menu_pwd = 0x7f090188;
        public static final int menu_reset = 0x7f090189;
        public static final int menu_setup = 0x7f09018a;
        public static final int menu_title = 0x7f09018b;
        public static final int menu_voice = 0x7f09018c;
        public static final int minus = 0x7f090190;
        public static final int modeSelArea = 0x7f090191;
        public static final int modeText = 0x7f090192;
        public static final int model_area = 0x7f090193;
        public static final int multiple_set = 0x7f0901b0;
        public static final int newCkDelBtn = 0x7f0901b6;
        public static final int newCkPw = 0x7f0901b7;
        public static final int newCkPwArea = 0x7f0901b8;
        public static final int newCkPwInputArea = 0x7f0901b9;
        public static final int newCkShowBtn = 0x7f0901ba;
        public static final int newDelBtn = 0x7f0901bb;
        public static final int newPw = 0x7f0901bc;
        public static final int newPwArea = 0x7f0901bd;
        public static final int newPwInputArea = 0x7f0901be;
        public static final int newShowBtn = 0x7f0901bf;
        public static final int noti1 = 0x7f0901c5;
        public static final int noti2 = 0x7f0901c6;
        public static final int notis = 0x7f0901ca;
        public static final int nwNameArea = 0x7f0901cb;
        public static final int oldDelBtn = 0x7f0901cd;
        public static final int oldPw = 0x7f0901ce;
        public static final int oldPwArea = 0x7f0901cf;
        public static final int oldPwInputArea = 0x7f0901d0;
        public static final int oldShowBtn = 0x7f0901d1;
        public static final int plus = 0x7f0901e2;
        public static final int popupArea = 0x7f0901e3;
        public static final int popupBody = 0x7f0901e4;
        public static final int popupTitle = 0x7f0901e5;
        public static final int powerArea = 0x7f0901e8;
        public static final int powerValue = 0x7f0901e9;
        public static final int power_list = 0x7f0901ea;
        public static final int prog = 0x7f0901eb;
        public static final int pwInput = 0x7f0901ee;
        public static final int pwInputArea = 0x7f0901ef;
        public static final int refresh_label = 0x7f0901f3;
        public static final int reloadBtn = 0x7f0901f4;
        public static final int reqArea = 0x7f0901f5;
        public static final int rightBtn = 0x7f0901f8;
        public static final int screen_connect = 0x7f090202;
        public static final int scrollview = 0x7f090208;
        public static final int searchArea = 0x7f090209;
        public static final int sel_area = 0x7f090214;
        public static final int sel_count = 0x7f090215;
        public static final int selectArea = 0x7f090216;
        public static final int serial_area = 0x7f090219;
        public static final int serverDelBtn = 0x7f09021a;
        public static final int serverInput = 0x7f09021b;
        public static final int serverInputArea = 0x7f09021c;
        public static final int set_group = 0x7f09021d;
        public static final int set_load = 0x7f09021e;
        public static final int set_load_info = 0x7f09021f;
        public static final int set_master = 0x7f090220;
        public static final int set_multiple = 0x7f090221;
        public static final int set_power = 0x7f090222;
        public static final int set_setting = 0x7f090223;
        public static final int set_vguide = 0x7f090224;
        public static final int set_volume = 0x7f090225;
        public static final int setting_btn = 0x7f090226;
        public static final int showBtn = 0x7f09022a;
        public static final int showBtnLayout = 0x7f09022b;
        public static final int testArea = 0x7f090257;
        public static final int title = 0x7f09026b;
        public static final int titleArea = 0x7f09026c;
        public static final int title_label = 0x7f09026e;
        public static final int total_count = 0x7f090273;
        public static final int tvGroup = 0x7f09027d;
        public static final int tvMaxLoad = 0x7f09027e;
        public static final int tvMenuPath = 0x7f09027f;
        public static final int tvPath = 0x7f090280;
        public static final int tvPower = 0x7f090281;
        public static final int tv_version = 0x7f090282;
        public static final int txt1 = 0x7f090283;
        public static final int txt2 = 0x7f090284;
        public static final int txt3 = 0x7f090285;
        public static final int txt4 = 0x7f090286;
        public static final int txtIP = 0x7f090287;
        public static final int txtNW = 0x7f090288;
        public static final int txtWiFi = 0x7f090289;
        public static final int txt_connect = 0x7f09028a;
        public static final int txt_load = 0x7f09028b;
        public static final int txt_noti = 0x7f09028c;
        public static final int txt_search = 0x7f09028d;
        public static final int txt_search_eng = 0x7f09028e;
        public static final int txt_search_eng1 = 0x7f09028f;
        public static final int txt_search_eng2 = 0x7f090290;
        public static final int txt_search_eng3 = 0x7f090291;
        public static final int txt_setup = 0x7f090292;
        public static final int txt_title = 0x7f090293;
        public static final int valueArea = 0x7f090299;
        public static final int value_board = 0x7f09029a;
        public static final int value_coc = 0x7f09029b;
        public static final int value_model = 0x7f09029c;
        public static final int value_ocpp = 0x7f09029d;
        public static final int value_serial = 0x7f09029e;
        public static final int value_sw = 0x7f09029f;
        public static final int vguide_set = 0x7f0902a1;
        public static final int vguide_set_layout = 0x7f0902a2;
        public static final int volume_value = 0x7f0902a6;
        public static final int webViewPolicy = 0x7f0902a7;
        public static final int wifiBtn = 0x7f0902aa;
        public static final int wifiNameArea = 0x7f0902ab;
    }

    /**
     * Layout resource IDs
     */
    public static final class layout {
        private layout() {
        }

        public static final int activity_app_settting = 0x7f0c001c;
        public static final int activity_charger_connect = 0x7f0c001d;
        public static final int activity_charger_search = 0x7f0c001e;
        public static final int activity_connect = 0x7f0c001f;
        public static final int activity_load_check = 0x7f0c0020;
        public static final int activity_load_info = 0x7f0c0021;
        public static final int activity_load_manager = 0x7f0c0022;
        public static final int activity_load_menu = 0x7f0c0023;
        public static final int activity_load_setup = 0x7f0c0024;
        public static final int activity_local = 0x7f0c0025;
        public static final int activity_main = 0x7f0c0026;
        public static final int activity_opensource = 0x7f0c0027;
        public static final int activity_passwd = 0x7f0c0028;
        public static final int activity_setting_auth = 0x7f0c0029;
        public static final int activity_setting_connecting = 0x7f0c002a;
        public static final int activity_setting_default = 0x7f0c002b;
        public static final int activity_setting_master = 0x7f0c002c;
        public static final int activity_setting_menu = 0x7f0c002d;
        public static final int activity_setting_network = 0x7f0c002e;
        public static final int activity_setting_voice = 0x7f0c002f;
        public static final int activity_setting_wifi = 0x7f0c0030;
        public static final int activity_setting_wifi_connect = 0x7f0c0031;
        public static final int activity_setting_wifi_detail = 0x7f0c0032;
        public static final int activity_system_menu = 0x7f0c0033;
        public static final int list_ble_item = 0x7f0c0044;
        public static final int list_lang_item = 0x7f0c0045;
        public static final int list_load_info_item = 0x7f0c0046;
        public static final int list_load_sel_item = 0x7f0c0047;
        public static final int list_power_item = 0x7f0c0048;
        public static final int popup_dialog = 0x7f0c006b;
        public static final int popup_dual_dialog = 0x7f0c006c;
        public static final int popup_load_info = 0x7f0c006d;
        public static final int popup_progress = 0x7f0c006e;
    }

    /**
     * Mipmap resource IDs
     */
    public static final class mipmap {
        private mipmap() {
        }

        public static final int ic_launcher = 0x7f0d0000;
        public static final int ic_launcher_foreground = 0x7f0d0001;
        public static final int ic_launcher_round = 0x7f0d0002;
    }

    /**
     * String resource IDs
     */
    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f0f001b;
        public static final int basic_settings_noti = 0x7f0f001d;
        public static final int btn_cancel = 0x7f0f001f;
        public static final int btn_connect = 0x7f0f0155;
        public static final int btn_continue = 0x7f0f0020;
        public static final int btn_disconnect = 0x7f0f0021;
        public static final int btn_next = 0x7f0f0022;
        public static final int btn_no = 0x7f0f0023;
        public static final int btn_ok = 0x7f0f0024;
        public static final int btn_refresh = 0x7f0f0025;
        public static final int btn_save = 0x7f0f0026;
        public static final int btn_search = 0x7f0f0027;
        public static final int btn_voice_test = 0x7f0f0028;
        public static final int btn_wifi_connect = 0x7f0f0029;
        public static final int btn_wifi_setting = 0x7f0f002a;
        public static final int btn_yes = 0x7f0f002b;
        public static final int desc_button = 0x7f0f0043;
        public static final int desc_disable = 0x7f0f0044;
        public static final int desc_dropbox_type_id = 0x7f0f0045;
        public static final int desc_home = 0x7f0f0046;
        public static final int desc_id_del = 0x7f0f0047;
        public static final int desc_location_continue = 0x7f0f0048;
        public static final int desc_location_dropmenu = 0x7f0f0049;
        public static final int desc_location_list_aic = 0x7f0f004a;
        public static final int desc_location_list_kic = 0x7f0f004b;
        public static final int desc_login_del = 0x7f0f004c;
        public static final int desc_off = 0x7f0f004d;
        public static final int desc_on = 0x7f0f004e;
        public static final int desc_password_del = 0x7f0f004f;
        public static final int desc_password_hide = 0x7f0f0050;
        public static final int desc_password_show = 0x7f0f0051;
        public static final int desc_popup = 0x7f0f0052;
        public static final int desc_pwd_charger = 0x7f0f0053;
        public static final int desc_pwd_charger_del = 0x7f0f0054;
        public static final int desc_pwd_charger_new = 0x7f0f0055;
        public static final int desc_pwd_charger_new_check = 0x7f0f0056;
        public static final int desc_pwd_charger_new_check_del = 0x7f0f0057;
        public static final int desc_pwd_charger_new_del = 0x7f0f0058;
        public static final int desc_pwd_charger_old = 0x7f0f0059;
        public static final int desc_pwd_charger_old_del = 0x7f0f005a;
        public static final int desc_pwd_new = 0x7f0f005b;
        public static final int desc_pwd_new_check = 0x7f0f005c;
        public static final int desc_pwd_new_check_del = 0x7f0f005d;
        public static final int desc_pwd_new_del = 0x7f0f005e;
        public static final int desc_pwd_old = 0x7f0f005f;
        public static final int desc_pwd_old_del = 0x7f0f0060;
        public static final int desc_server_del = 0x7f0f0061;
        public static final int desc_setting = 0x7f0f0062;
        public static final int desc_voice_down = 0x7f0f0063;
        public static final int desc_voice_switch_off = 0x7f0f0064;
        public static final int desc_voice_switch_on = 0x7f0f0065;
        public static final int desc_voice_test = 0x7f0f0066;
        public static final int desc_voice_up = 0x7f0f0067;
        public static final int desc_voice_value = 0x7f0f0068;
        public static final int desc_wifi_pwd = 0x7f0f0069;
        public static final int desc_wifi_pwd_del = 0x7f0f006a;
        public static final int desp_connect_ble_info = 0x7f0f006b;
        public static final int desp_connect_ble_noti = 0x7f0f006c;
        public static final int desp_connect_charger_empty = 0x7f0f006d;
        public static final int desp_connect_keep_near = 0x7f0f006e;
        public static final int desp_connect_select_phone = 0x7f0f006f;
        public static final int desp_connect_waite_5min = 0x7f0f0070;
        public static final int desp_connect_wifi = 0x7f0f0071;
        public static final int desp_connecting_server = 0x7f0f0072;
        public static final int desp_load_setting = 0x7f0f0073;
        public static final int desp_password_noti = 0x7f0f0074;
        public static final int desp_reconnect_info = 0x7f0f0075;
        public static final int desp_scaning = 0x7f0f0076;
        public static final int desp_time_wait = 0x7f0f0077;
        public static final int desp_wifi_connect_noti = 0x7f0f0078;
        public static final int desp_wifi_connect_noti2 = 0x7f0f0079;
        public static final int desp_wifi_connect_noti3 = 0x7f0f007a;
        public static final int desp_wifi_connect_noti4 = 0x7f0f007b;
        public static final int desp_wifi_setting = 0x7f0f007c;
        public static final int desp_wifi_setting2 = 0x7f0f007d;
        public static final int desp_wifi_setting3 = 0x7f0f007e;
        public static final int desp_wifi_setting4 = 0x7f0f007f;
        public static final int label_allowed_max_ld = 0x7f0f0087;
        public static final int label_charger_id = 0x7f0f0088;
        public static final int label_charger_id_server = 0x7f0f0089;
        public static final int label_charger_new_pwd = 0x7f0f008a;
        public static final int label_charger_new_pwd_confirm = 0x7f0f008b;
        public static final int label_charger_old_pwd = 0x7f0f008c;
        public static final int label_charger_pwd = 0x7f0f008d;
        public static final int label_connected_charger = 0x7f0f008e;
        public static final int label_connected_network = 0x7f0f008f;
        public static final int label_current_limit = 0x7f0f0090;
        public static final int label_ethernet = 0x7f0f0091;
        public static final int label_group_id = 0x7f0f0092;
        public static final int label_input_ld_noti = 0x7f0f0093;
        public static final int label_language = 0x7f0f0094;
        public static final int label_ld = 0x7f0f0095;
        public static final int label_ld_management = 0x7f0f0096;
        public static final int label_list_aic = 0x7f0f0097;
        public static final int label_list_fr = 0x7f0f0098;
        public static final int label_list_kic = 0x7f0f0099;
        public static final int label_lm_group_info = 0x7f0f009a;
        public static final int label_lm_mgr_charger = 0x7f0f009b;
        public static final int label_loc_lang = 0x7f0f009c;
        public static final int label_login_password = 0x7f0f009d;
        public static final int label_master_charger = 0x7f0f009e;
        public static final int label_model = 0x7f0f009f;
        public static final int label_multiple_grouping = 0x7f0f00a0;
        public static final int label_network_ip_adress = 0x7f0f00a1;
        public static final int label_new_pwd = 0x7f0f00a2;
        public static final int label_new_pwd_confirm = 0x7f0f00a3;
        public static final int label_no = 0x7f0f00a4;
        public static final int label_no_information = 0x7f0f00a5;
        public static final int label_none = 0x7f0f00a6;
        public static final int label_note = 0x7f0f00a7;
        public static final int label_old_pwd = 0x7f0f00a8;
        public static final int label_opensource = 0x7f0f00a9;
        public static final int label_reset_title = 0x7f0f00aa;
        public static final int label_searched_charger_list = 0x7f0f00ab;
        public static final int label_select = 0x7f0f00ac;
        public static final int label_serial_number = 0x7f0f00ad;
        public static final int label_server_address = 0x7f0f00ae;
        public static final int label_server_auto = 0x7f0f00af;
        public static final int label_server_manaul = 0x7f0f00b0;
        public static final int label_settings_selected = 0x7f0f00b1;
        public static final int label_settings_total = 0x7f0f00b2;
        public static final int label_sum_ld = 0x7f0f00b3;
        public static final int label_sw_approval = 0x7f0f00b4;
        public static final int label_sw_board = 0x7f0f00b5;
        public static final int label_sw_ocpp = 0x7f0f00b6;
        public static final int label_sw_version = 0x7f0f00b7;
        public static final int label_version = 0x7f0f00b8;
        public static final int label_volume = 0x7f0f00b9;
        public static final int label_volume_control = 0x7f0f00ba;
        public static final int label_wifi = 0x7f0f00bb;
        public static final int label_wifi_network = 0x7f0f00bc;
        public static final int label_wifi_password = 0x7f0f00bd;
        public static final int label_wifi_setting = 0x7f0f00be;
        public static final int load_warning = 0x7f0f00bf;
        public static final int menu_charger_pwd = 0x7f0f00c2;
        public static final int menu_charger_reset = 0x7f0f00c3;
        public static final int menu_connect_to_charger = 0x7f0f00c4;
        public static final int menu_connecting = 0x7f0f00c5;
        public static final int menu_detail_info = 0x7f0f00c6;
        public static final int menu_installer_settings = 0x7f0f00c7;
        public static final int menu_lm_check = 0x7f0f00c8;
        public static final int menu_lm_checksetting = 0x7f0f00c9;
        public static final int menu_lm_group_information_settings = 0x7f0f00ca;
        public static final int menu_lm_settings = 0x7f0f00cb;
        public static final int menu_load_management = 0x7f0f00cc;
        public static final int menu_load_settings = 0x7f0f00cd;
        public static final int menu_locale_settings = 0x7f0f00ce;
        public static final int menu_login = 0x7f0f00cf;
        public static final int menu_login_settings = 0x7f0f00d0;
        public static final int menu_logout = 0x7f0f00d1;
        public static final int menu_master_charger_setting = 0x7f0f00d2;
        public static final int menu_network = 0x7f0f00d3;
        public static final int menu_others = 0x7f0f00d4;
        public static final int menu_password_change = 0x7f0f00d5;
        public static final int menu_search = 0x7f0f00d6;
        public static final int menu_server_connecting = 0x7f0f00d7;
        public static final int menu_settings = 0x7f0f00d8;
        public static final int menu_voice = 0x7f0f00d9;
        public static final int menu_wifi_connect = 0x7f0f00da;
        public static final int menu_wifi_connecting = 0x7f0f00db;
        public static final int menu_wifi_setting = 0x7f0f00dc;
        public static final int navi_home_Login_ettings = 0x7f0f0100;
        public static final int navi_home_connect = 0x7f0f0101;
        public static final int navi_home_connect_search = 0x7f0f0102;
        public static final int navi_home_connect_search_connecting = 0x7f0f0103;
        public static final int navi_home_connect_search_connecting_pwd = 0x7f0f0104;
        public static final int navi_home_connect_search_connecting_pwdchange = 0x7f0f0105;
        public static final int navi_home_load_management = 0x7f0f0106;
        public static final int navi_home_load_management_lm = 0x7f0f0107;
        public static final int navi_home_load_management_lm_check = 0x7f0f0108;
        public static final int navi_home_load_management_lm_checksetting = 0x7f0f0109;
        public static final int navi_home_load_management_lm_settings = 0x7f0f010a;
        public static final int navi_home_load_management_settings = 0x7f0f010b;
        public static final int navi_home_login_settings_loc = 0x7f0f010c;
        public static final int navi_home_login_settings_pwd = 0x7f0f010d;
        public static final int navi_home_settings = 0x7f0f010e;
        public static final int navi_home_settings_chargerpwd = 0x7f0f010f;
        public static final int navi_home_settings_master_charger = 0x7f0f0110;
        public static final int navi_home_settings_network = 0x7f0f0111;
        public static final int navi_home_settings_network_wifi = 0x7f0f0112;
        public static final int navi_home_settings_network_wifi_connect = 0x7f0f0113;
        public static final int navi_home_settings_network_wifi_connecting = 0x7f0f0114;
        public static final int navi_home_settings_network_wifi_detail = 0x7f0f0115;
        public static final int navi_home_settings_others = 0x7f0f0116;
        public static final int navi_home_settings_others_connecting = 0x7f0f0117;
        public static final int navi_home_settings_voice = 0x7f0f0118;
        public static final int navi_login = 0x7f0f0119;
        public static final int navi_login_loc = 0x7f0f011a;
        public static final int navi_login_pw = 0x7f0f011b;
        public static final int pop_assign_master = 0x7f0f0121;
        public static final int pop_bt_not_available = 0x7f0f0122;
        public static final int pop_cancel_not_save = 0x7f0f0123;
        public static final int pop_charger_pwd_empty = 0x7f0f0124;
        public static final int pop_connect_fail = 0x7f0f0125;
        public static final int pop_connect_success = 0x7f0f0126;
        public static final int pop_enter_charger_pwd = 0x7f0f0127;
        public static final int pop_enter_new_charger_pwd = 0x7f0f0128;
        public static final int pop_enter_new_charger_pwd_confirm = 0x7f0f0129;
        public static final int pop_enter_new_pwd = 0x7f0f012a;
        public static final int pop_enter_new_pwd_confirm = 0x7f0f012b;
        public static final int pop_enter_pwd = 0x7f0f012c;
        public static final int pop_error_code001 = 0x7f0f012d;
        public static final int pop_error_code002 = 0x7f0f012e;
        public static final int pop_error_code003 = 0x7f0f012f;
        public static final int pop_error_code004 = 0x7f0f0130;
        public static final int pop_error_code005 = 0x7f0f0131;
        public static final int pop_error_code006 = 0x7f0f0132;
        public static final int pop_error_code007 = 0x7f0f0133;
        public static final int pop_error_code009 = 0x7f0f0134;
        public static final int pop_error_code011 = 0x7f0f0135;
        public static final int pop_error_code012 = 0x7f0f0136;
        public static final int pop_error_code013 = 0x7f0f0137;
        public static final int pop_error_code013_1 = 0x7f0f0138;
        public static final int pop_error_code014 = 0x7f0f0139;
        public static final int pop_error_code015 = 0x7f0f013a;
        public static final int pop_error_code016 = 0x7f0f013b;
        public static final int pop_error_code018 = 0x7f0f013c;
        public static final int pop_error_disconnected = 0x7f0f013d;
        public static final int pop_input_address = 0x7f0f013e;
        public static final int pop_input_chargerid = 0x7f0f013f;
        public static final int pop_input_less_sum_ld = 0x7f0f0140;
        public static final int pop_input_login_pw = 0x7f0f0141;
        public static final int pop_input_max_ld = 0x7f0f0142;
        public static final int pop_lm_off_noti = 0x7f0f0143;
        public static final int pop_load_setting_success = 0x7f0f0144;
        public static final int pop_login_fail_incorrect_pw = 0x7f0f0145;
        public static final int pop_logout_noti = 0x7f0f0146;
        public static final int pop_master_load_err = 0x7f0f0147;
        public static final int pop_master_setup_err = 0x7f0f0148;
        public static final int pop_new_pwd_now_use = 0x7f0f0149;
        public static final int pop_notification = 0x7f0f014a;
        public static final int pop_pwd_incorrect = 0x7f0f014b;
        public static final int pop_pwd_not_format = 0x7f0f014c;
        public static final int pop_pwd_not_match = 0x7f0f014d;
        public static final int pop_pwd_not_use_two_consecutive = 0x7f0f014e;
        public static final int pop_reset_changed_loc_lang = 0x7f0f014f;
        public static final int pop_reset_noti = 0x7f0f0150;
        public static final int pop_server_success = 0x7f0f0151;
        public static final int pop_toast_appfinish = 0x7f0f0152;
        public static final int pop_try_bt_again = 0x7f0f0153;
        public static final int pop_wifi_none = 0x7f0f0154;
    }

    /**
     * Style resource IDs
     */
    public static final class style {
        private style() {
        }

        public static final int Theme_LGEVCharger = 0x7f10019d;
        public static final int customButtonFontStyle = 0x7f1002b6;
        public static final int customCheckboxFontStyle = 0x7f1002b7;
        public static final int customEditTextFontStyle = 0x7f1002b8;
        public static final int customRadioButtonFontStyle = 0x7f1002b9;
        public static final int customTextViewFontStyle = 0x7f1002ba;
    }

    /**
     * XML resource IDs
     */
    public static final class xml {
        private xml() {
        }

        public static final int backup_rules = 0x7f120000;
        public static final int data_extraction_rules = 0x7f120001;
    }
}
