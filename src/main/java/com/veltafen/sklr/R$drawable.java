/*
 * Holds 145 drawable resource ids, 0x7f020000 to 0x7f020090, declared in ascending value order
 * that also matches name order, each with type byte 0x02. Code passes them to setImageResource,
 * setBackgroundResource or Resources.getDrawable, which look the id up in the app's compiled
 * resource table; getDrawable throws Resources.NotFoundException for an id the table lacks.
 * Because the fields are compile-time constants they can serve as switch case labels, and javac
 * inlines them into calling classes, so those classes must be rebuilt along with this one.
 */
package com.veltafen.sklr;

public final class R$drawable {
    /**
     * Worked layout of an id: 0x7f020000 splits into package byte 0x7f, type byte 0x02 and entry
     * 0x0000; the last field, white_point, is 0x7f020090, entry 144, which together with entry 0
     * gives 145 entries.
     */
    public static final int anim_loader=0x7f020000;
    public static final int anim_loading_dot=0x7f020001;
    public static final int arrow_down=0x7f020002;
    public static final int arrow_up=0x7f020003;
    public static final int auth_follow_cb_chd=0x7f020004;
    public static final int auth_follow_cb_unc=0x7f020005;
    public static final int auth_title_back=0x7f020006;
    public static final int back=0x7f020007;
    public static final int bg_addressbar=0x7f020008;
    public static final int bg_blue=0x7f020009;
    public static final int bg_menu=0x7f02000a;
    public static final int bg_naviedit_url_input=0x7f02000b;
    public static final int btn_back_nor=0x7f02000c;
    public static final int btn_blue_selector=0x7f02000d;
    public static final int btn_cancel_back=0x7f02000e;
    public static final int btn_comm_normal=0x7f02000f;
    public static final int btn_gray_selector=0x7f020010;
    public static final int btn_pink_selector=0x7f020011;
    public static final int category_item_selector=0x7f020012;
    public static final int close=0x7f020013;
    public static final int default_pic=0x7f020014;
    public static final int download_progressbar=0x7f020015;
    public static final int edittext_back=0x7f020016;
    public static final int gray_point=0x7f020017;
    /**
     * These three are consecutive, 0x7f020018 to 0x7f02001a, so here ic__loading_view_n equals
     * 0x7f020017 + n; code that computes ids this way depends on these exact values and breaks if
     * the table is regenerated with other numbers.
     */
    public static final int ic__loading_view_1=0x7f020018;
    public static final int ic__loading_view_2=0x7f020019;
    public static final int ic__loading_view_3=0x7f02001a;
    public static final int ic_category_mark=0x7f02001b;
    public static final int ic_download_ing=0x7f02001c;
    public static final int ic_edit_clear_all=0x7f02001d;
    public static final int ic_item_normal_bg=0x7f02001e;
    public static final int ic_item_pressed_bg=0x7f02001f;
    public static final int ic_launcher=0x7f020020;
    public static final int ic_new=0x7f020021;
    public static final int ic_share=0x7f020022;
    public static final int ic_shelf_category_divider=0x7f020023;
    public static final int ic_showbar=0x7f020024;
    public static final int ic_sign_in=0x7f020025;
    public static final int ic_smile_36=0x7f020026;
    public static final int ic_tool_down_normal=0x7f020027;
    public static final int ic_tool_down_pressed=0x7f020028;
    public static final int ic_tool_downhist_normal=0x7f020029;
    public static final int ic_tool_downhist_pressed=0x7f02002a;
    public static final int ic_web=0x7f02002b;
    public static final int icon_subscribe_more=0x7f02002c;
    public static final int img_cancel=0x7f02002d;
    public static final int left_frag_bg=0x7f02002e;
    public static final int left_frag_item_background=0x7f02002f;
    public static final int list_item_selector=0x7f020030;
    public static final int list_line=0x7f020031;
    public static final int listitem_normal=0x7f020032;
    public static final int listitem_pressed=0x7f020033;
    /**
     * loading_01 to loading_12 run from 0x7f020034 to 0x7f02003f, so frame n sits at 0x7f020033 +
     * n; for n = 12 that gives 0x7f02003f. loading_360 follows right after at 0x7f020040, so a
     * loop bounded by loading_12 must stop before it.
     */
    public static final int loading_01=0x7f020034;
    public static final int loading_02=0x7f020035;
    public static final int loading_03=0x7f020036;
    public static final int loading_04=0x7f020037;
    public static final int loading_05=0x7f020038;
    public static final int loading_06=0x7f020039;
    public static final int loading_07=0x7f02003a;
    public static final int loading_08=0x7f02003b;
    public static final int loading_09=0x7f02003c;
    public static final int loading_10=0x7f02003d;
    public static final int loading_11=0x7f02003e;
    public static final int loading_12=0x7f02003f;
    public static final int loading_360=0x7f020040;
    public static final int loginbg=0x7f020041;
    /**
     * logo at 0x7f020042 sits just before the 27 logo_ entries, which run from 0x7f020043 to
     * 0x7f02005d; a loop over that range covers those 27 and leaves logo out.
     */
    public static final int logo=0x7f020042;
    public static final int logo_douban=0x7f020043;
    public static final int logo_dropbox=0x7f020044;
    public static final int logo_email=0x7f020045;
    public static final int logo_evernote=0x7f020046;
    public static final int logo_facebook=0x7f020047;
    public static final int logo_flickr=0x7f020048;
    public static final int logo_foursquare=0x7f020049;
    public static final int logo_googleplus=0x7f02004a;
    public static final int logo_instagram=0x7f02004b;
    public static final int logo_kaixin=0x7f02004c;
    public static final int logo_linkedin=0x7f02004d;
    public static final int logo_neteasemicroblog=0x7f02004e;
    public static final int logo_pinterest=0x7f02004f;
    public static final int logo_qq=0x7f020050;
    public static final int logo_qzone=0x7f020051;
    public static final int logo_renren=0x7f020052;
    public static final int logo_shortmessage=0x7f020053;
    public static final int logo_sinaweibo=0x7f020054;
    public static final int logo_sohumicroblog=0x7f020055;
    public static final int logo_sohusuishenkan=0x7f020056;
    public static final int logo_tencentweibo=0x7f020057;
    public static final int logo_tumblr=0x7f020058;
    public static final int logo_twitter=0x7f020059;
    public static final int logo_vkontakte=0x7f02005a;
    public static final int logo_wechat=0x7f02005b;
    public static final int logo_wechatmoments=0x7f02005c;
    public static final int logo_youdao=0x7f02005d;
    /**
     * menu_add_to_bookmark through menu_syssettings occupy 0x7f02005e to 0x7f020070, nineteen
     * entries in name order.
     */
    public static final int menu_add_to_bookmark=0x7f02005e;
    public static final int menu_back_center=0x7f02005f;
    public static final int menu_back_left=0x7f020060;
    public static final int menu_bookmark=0x7f020061;
    public static final int menu_downmanager=0x7f020062;
    public static final int menu_exit_full_screen=0x7f020063;
    public static final int menu_full_screen=0x7f020064;
    public static final int menu_help=0x7f020065;
    public static final int menu_history=0x7f020066;
    public static final int menu_pagefind=0x7f020067;
    public static final int menu_quit=0x7f020068;
    public static final int menu_right=0x7f020069;
    public static final int menu_save=0x7f02006a;
    public static final int menu_scan_qrcode=0x7f02006b;
    public static final int menu_screen_auto=0x7f02006c;
    public static final int menu_screen_zoom=0x7f02006d;
    public static final int menu_sethome=0x7f02006e;
    public static final int menu_sharepage=0x7f02006f;
    public static final int menu_syssettings=0x7f020070;
    public static final int nav_back_selector=0x7f020071;
    public static final int nav_forward_selector=0x7f020072;
    public static final int navbg=0x7f020073;
    public static final int pin=0x7f020074;
    public static final int progress_drawable=0x7f020075;
    public static final int qrcode_scan_line=0x7f020076;
    public static final int shade_bg=0x7f020077;
    public static final int share_tb_back=0x7f020078;
    public static final int share_vp_back=0x7f020079;
    public static final int smiley=0x7f02007a;
    public static final int ssdk_auth_title_back=0x7f02007b;
    public static final int ssdk_back_arr=0x7f02007c;
    public static final int ssdk_logo=0x7f02007d;
    public static final int ssdk_oks_ptr_ptr=0x7f02007e;
    public static final int ssdk_title_div=0x7f02007f;
    public static final int star=0x7f020080;
    public static final int test_icon=0x7f020081;
    public static final int title_back=0x7f020082;
    public static final int title_bar=0x7f020083;
    public static final int title_more=0x7f020084;
    public static final int title_shadow=0x7f020085;
    public static final int tool_btn_selector=0x7f020086;
    /**
     * tool_left and tool_left_gray (0x7f020089, 0x7f02008a), like tool_right and tool_right_gray
     * (0x7f02008c, 0x7f02008d), are separate resources; switching the look means passing a
     * different id, not changing a state on one drawable.
     */
    public static final int tool_down=0x7f020087;
    public static final int tool_home=0x7f020088;
    public static final int tool_left=0x7f020089;
    public static final int tool_left_gray=0x7f02008a;
    public static final int tool_refresh=0x7f02008b;
    public static final int tool_right=0x7f02008c;
    public static final int tool_right_gray=0x7f02008d;
    public static final int tool_settings=0x7f02008e;
    /**
     * Storing one of these ints in preferences or a database ties the stored data to this
     * numbering; a rebuilt resource table can assign other numbers, and the stored id may then
     * load the wrong image or none.
     */
    public static final int trans_piece=0x7f02008f;
    public static final int white_point=0x7f020090;
}
