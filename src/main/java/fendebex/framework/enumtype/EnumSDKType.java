/*
 * Lists the SDK channels the framework can tell apart. Code uses each constant's ordinal() as the
 * integer channel code, so a constant's position is its value. Moving or inserting a constant
 * changes the code of every constant after it.
 */
package fendebex.framework.enumtype;

public enum EnumSDKType {
	/**
	 * Ordinal 0; it stands for no channel.
	 */
	kSDKType_None,
	// android sdk type
	kSDKType_91,
	kSDKType_UC,
	kSDKType_Qihoo360,
	kSDKType_DownJoy,
	kSDKType_XiaoMi,
	kSDKType_DuoKu,
	kSDKType_Tiger,
	kSDKType_ChuKong,
	/**
	 * Ordinal 9, the value PluginAgent.getSDKType reports.
	 */
	kSDKType_Nearme, 
	kSDKType_WDJ, // 豌豆荚
	kSDKType_AnZhi, // 安智市场
	kSDKType_Yingyonghui, // 应用汇
	kSDKType_Huawei, // 华为
	kSDKType_Pps,
	kSDKType_Itools,
	kSDKType_Pptv,
	kSDKType_Zongheng,
	kSDKType_Gfan, // 机锋
	kSDKType_Iwplay,
	kSDKType_Iwan,
	kSDKType_A439,
	kSDKType_Yy,
	kSDKType_Zy,
	kSDKType_37wan,
	kSDKType_Amigo,
	kSDKType_Coolpad, // 酷派
	kSDKType_Ewan,
	kSDKType_Vivo,
	kSDKType_Lnvo,
	kSDKType_MSDK,
	kSDKType_Ldad,
	kSDKType_Mzwa,
	kSDKType_Kugo, 
	kSDKType_49you, 
	kSDKType_3kwa,
	kSDKType_sogo,
	kSDKType_youk,
	kSDKType_Xxgp,
	kSDKType_xyan,
	kSDKType_douyu,
	kSDKType_dhan,
	kSDKType_linyou,
	kSDKType_sina,
	kSDKType_toutiao,
	kSDKType_Qihoo3602,
	kSDKType_Meizu , // 魅族
	kSDKType_Kaopu,
	kSDKType_liebao, 	//猎豹
	kSDKType_ldaz,
	kSDKType_ldadko,
	kSDKType_gm99,
	kSDKType_yycq,
	kSDKType_mobage,
	kSDKType_anqv,
	KSDKType_jubp,
	kSDKType_OneSDK,
	kSDKType_LeshiChangeWei,
	kSDKType_Samsung,			// 三星市场
	kSDKType_bili,        //哔哩哔哩
	kSDKType_changba,
	kSDKType_papa,
	kSDKType_dkm,
	kSDKType_acfun,
	kSDKType_baoliang,
	kSDKType_gamedreamer_tw,
	kSDKType_Pengyouwan,
	kSDKType_Junhai,
	kSDKType_YouLong,
	kSDKType_Letv,
	kSDKType_bsgp,
	kSDKType_yunding,
	kSDKType_qtld,
	kSDKType_tcy,
	kSDKType_efgg,
	kSDKType_xiaomi_qtld,
	kSDKType_shoumeng,
	kSDKType_gamedreamer_xm,
	kSDKType_ymfx,
	kSDKType_ymfx2,
	kSDKType_xiao7,
	kSDKType_2144,
	kSDKType_1198,
	kSDKType_9377,
	kSDKType_chuangxing,
	kSDKType_gamedreamer_th,
	kSDKType_taptap,
	kSDKType_huiwan,
	kSDKType_nubia,
	kSDKType_guopan,        //果盘
	kSDKType_kkmh,
	kSDKType_fengdao,
	kSDKType_smartisan,
	kSDKType_obmevio,
	kSDKType_yije,
	/**
	 * The last constant has the highest ordinal. Appending after it is the only change that leaves
	 * all existing codes as they are.
	 */
	kSDKType_dachen,
}
