package com.dorrolin.game;

public final class R {
    public static final class array {
        public static final int backimage=0x7f0d0000;
        public static final int char_voice=0x7f0d0001;
    }
    public static final class anim {
        public static final int imgskip=0x7f040010;
        public static final int loading1=0x7f040011;
    }
    public static final class color {
        public static final int updatetextcolor=0x7f0a006b;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0600bb;
        public static final int activity_vertical_margin=0x7f0600bc;
    }
    public static final class drawable {
        public static final int anim_run_girl=0x7f020053;
        public static final int b01=0x7f020057;
        public static final int b02=0x7f020058;
        public static final int b03=0x7f020059;
        public static final int b04=0x7f02005a;
        public static final int b05=0x7f02005b;
        public static final int back=0x7f02005c;
        public static final int c01=0x7f020061;
        public static final int c02=0x7f020062;
        public static final int c03=0x7f020063;
        public static final int c04=0x7f020064;
        public static final int c05=0x7f020065;
        public static final int c06=0x7f020066;
        public static final int choose1p=0x7f02006a;
        public static final int d01=0x7f020099;
        public static final int d02=0x7f02009a;
        public static final int d03=0x7f02009b;
        public static final int d04=0x7f02009c;
        public static final int d05=0x7f02009d;
        public static final int d06=0x7f02009e;
        public static final int e01=0x7f0200a6;
        public static final int e02=0x7f0200a7;
        public static final int e03=0x7f0200a8;
        public static final int e04=0x7f0200a9;
        public static final int e05=0x7f0200aa;
        public static final int e1p=0x7f0200ab;
        public static final int gamelaunch=0x7f0200b1;
        public static final int ic_launcher=0x7f0200b9;
        public static final int jidu_spot=0x7f0200bc;
        public static final int jinduback=0x7f0200bd;
        public static final int jindubackground=0x7f0200be;
        public static final int jindubar=0x7f0200bf;
        public static final int jindupoint=0x7f0200c0;
        public static final int ldwebclose=0x7f0200c1;
        public static final int ldwebclosepress=0x7f0200c2;
        public static final int ldwebforward=0x7f0200c3;
        public static final int ldwebgoback=0x7f0200c4;
        public static final int ldwebreload=0x7f0200c5;
        public static final int ledo_progressbar=0x7f0200c6;
        public static final int ledo_progressbar2=0x7f0200c7;
        public static final int ledo_shape=0x7f0200c8;
        public static final int ledo_webviewclosebtn=0x7f0200c9;
        public static final int logo1=0x7f0200cb;
        public static final int paopao=0x7f0200e6;
        public static final int playagainnormal=0x7f0200e9;
        public static final int playagainpush=0x7f0200ea;
        public static final int playnormal=0x7f0200eb;
        public static final int playpush=0x7f0200ec;
        public static final int progress1=0x7f0200ed;
        public static final int progress2=0x7f0200ee;
        public static final int progressback=0x7f0200ef;
        public static final int skip=0x7f0200f1;
        public static final int skiptitle=0x7f0200f2;
        public static final int splash=0x7f0200f3;
        public static final int wu1=0x7f0200f9;
        public static final int wu2=0x7f0200fa;
        public static final int wu3=0x7f0200fb;
        public static final int wu4=0x7f0200fc;
        public static final int wu5=0x7f0200fd;
        public static final int wu6=0x7f0200fe;
        public static final int wu7=0x7f0200ff;
        public static final int wu8=0x7f020100;
    }
    public static final class id {
        public static final int EditText01=0x7f07011b;
        public static final int TextView01=0x7f07011a;
        public static final int TouchView01=0x7f070111;
        public static final int TouchView02=0x7f070110;
        public static final int TouchView03=0x7f07010f;
        public static final int TouchView04=0x7f07010e;
        public static final int TouchView05=0x7f07010d;
        public static final int btnskip=0x7f070124;
        public static final int column_line=0x7f0700e8;
        public static final int image=0x7f070056;
        public static final int imageView100=0x7f070108;
        public static final int imageView2=0x7f070109;
        public static final int imageView3=0x7f07010a;
        public static final int imageView4=0x7f07010c;
        public static final int imgskip=0x7f070125;
        public static final int ledo_title=0x7f0700e5;
        public static final int ledowebView=0x7f0700ea;
        public static final int ledowebviewfinish=0x7f0700eb;
        public static final int linearLayout1=0x7f07011c;
        public static final int linearLayout2=0x7f07011d;
        public static final int linearLayout3=0x7f070120;
        public static final int linearLayout4=0x7f070105;
        public static final int main_layout=0x7f070085;
        public static final int message=0x7f0700e6;
        public static final int no=0x7f0700e7;
        public static final int playCG=0x7f07010b;
        public static final int progressBar1=0x7f070104;
        public static final int progresstext=0x7f070119;
        public static final int runAnimView=0x7f070118;
        public static final int seekBar1=0x7f070117;
        public static final int select01=0x7f070116;
        public static final int select02=0x7f070115;
        public static final int select03=0x7f070114;
        public static final int select04=0x7f070113;
        public static final int select05=0x7f070112;
        public static final int textViewCurVer=0x7f07011f;
        public static final int textViewCurVerLabel=0x7f07011e;
        public static final int textViewInfo=0x7f070106;
        public static final int textViewNewVer=0x7f070122;
        public static final int textViewNewVerLabel=0x7f070121;
        public static final int videoContainer=0x7f070123;
        public static final int voiceLayout=0x7f070107;
        public static final int yes=0x7f0700e9;
    }
    public static final class layout {
        public static final int activity_main=0x7f03001c;
        public static final int ledo_dialog=0x7f030047;
        public static final int ledo_webview=0x7f030048;
        public static final int updateengine=0x7f030062;
    }
    public static final class menu {
        public static final int main=0x7f0e0000;
    }
    public static final class string {
        public static final int _data_data_=0x7f0900da;
        public static final int apkName=0x7f0900ae;
        public static final int app_name=0x7f090054;
        public static final int channel_id=0x7f0900b0;
        public static final int channel_id_tiger=0x7f0900b1;
        public static final int copyfinishtip=0x7f0900a4;
        public static final int copytip=0x7f0900a3;
        public static final int crash_log_url=0x7f0900d4;
        public static final int currentres=0x7f0900a9;
        public static final int exitno=0x7f0900a8;
        public static final int exittip=0x7f0900a6;
        public static final int exittitle=0x7f0900a5;
        public static final int exitwebview=0x7f0900e6;
        public static final int exitwebviewno=0x7f0900e8;
        public static final int exitwebviewyes=0x7f0900e7;
        public static final int exityes=0x7f0900a7;
        public static final int firstpage=0x7f0900de;
        public static final int flurryid=0x7f0900db;
        public static final int gameso_name=0x7f0900d7;
        public static final int gameso_private_path=0x7f0900d9;
        public static final int gameso_res_path=0x7f0900d8;
        public static final int gat_obmevio_force_update_url=0x7f0900ec;
        public static final int lastpage=0x7f0900df;
        public static final int latestres=0x7f0900aa;
        public static final int local_apkName=0x7f0900af;
        public static final int no_space_tip=0x7f0900d3;
        public static final int nospacemsg=0x7f0900e1;
        public static final int nospaceno=0x7f0900e3;
        public static final int nospacetitle=0x7f0900e0;
        public static final int nospaceyes=0x7f0900e2;
        public static final int splash_time=0x7f0900a2;
        public static final int sslinvalid=0x7f0900e9;
        public static final int sslinvalidno=0x7f0900eb;
        public static final int sslinvalidyes=0x7f0900ea;
        public static final int strinfo_big_update_tip=0x7f0900c5;
        public static final int strinfo_big_update_tip_1=0x7f0900c6;
        public static final int strinfo_day=0x7f0900b6;
        public static final int strinfo_detail_hour=0x7f0900ba;
        public static final int strinfo_detail_minute=0x7f0900bb;
        public static final int strinfo_download_fail=0x7f0900cf;
        public static final int strinfo_download_fail_tip=0x7f0900bf;
        public static final int strinfo_download_finish_tip=0x7f0900be;
        public static final int strinfo_download_finish_tip2=0x7f0900cd;
        public static final int strinfo_downloading_tip=0x7f0900c0;
        public static final int strinfo_exit=0x7f0900c4;
        public static final int strinfo_exit_update=0x7f0900cb;
        public static final int strinfo_game_name=0x7f0900bd;
        public static final int strinfo_go_on=0x7f0900c8;
        public static final int strinfo_hour=0x7f0900b8;
        public static final int strinfo_minute=0x7f0900b9;
        public static final int strinfo_month=0x7f0900b5;
        public static final int strinfo_net_connect_retry_tip=0x7f0900d0;
        public static final int strinfo_res_error=0x7f0900d5;
        public static final int strinfo_res_error_verify=0x7f0900d6;
        public static final int strinfo_retry=0x7f0900c3;
        public static final int strinfo_software_update=0x7f0900c9;
        public static final int strinfo_start_download=0x7f0900bc;
        public static final int strinfo_sure=0x7f0900ce;
        public static final int strinfo_tian=0x7f0900b7;
        public static final int strinfo_too_large_size_1=0x7f0900c7;
        public static final int strinfo_update=0x7f0900cc;
        public static final int strinfo_update_fail_tip=0x7f0900c1;
        public static final int strinfo_update_immediate=0x7f0900ca;
        public static final int strinfo_update_retry_tip=0x7f0900c2;
        public static final int strinfo_updating_tip=0x7f0900d1;
        public static final int strinfo_year=0x7f0900b4;
        public static final int takephotoerror=0x7f0900e5;
        public static final int takepictureerror=0x7f0900e4;
        public static final int umengEnable=0x7f0900dc;
        public static final int update_default_select_url=0x7f0900b2;
        public static final int update_log_url=0x7f0900d2;
        public static final int update_need_select=0x7f0900b3;
        public static final int update_url=0x7f0900ac;
        public static final int updatetips=0x7f0900ab;
        public static final int verfile_name=0x7f0900ad;
        public static final int webviewexit=0x7f0900dd;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b019f;
        public static final int AppTheme=0x7f0b01a0;
        public static final int LedoDialog=0x7f0b01a1;
    }
}
