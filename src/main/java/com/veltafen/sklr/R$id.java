/*
 * Holds view ids for findViewById, each with type byte 0x07 and with entries ranging from
 * 0x7f070000 to 0x7f0700a6. Unlike the other resource classes here, the fields are not declared in
 * value order, so a field's position says nothing about its number. findViewById searches the
 * current view tree and returns null when no view carries the id, so an id from this class still
 * fails if the layout in use lacks that view.
 */
package com.veltafen.sklr;

public final class R$id {
    /**
     * The list opens at entry 0x0004; entries 0x0000 to 0x0003 belong to left, right, margin and
     * fullscreen, which are declared further down.
     */
    public static final int about_version_code=0x7f070004;
    public static final int auto_focus=0x7f070005;
    public static final int decode=0x7f070006;
    public static final int decode_failed=0x7f070007;
    public static final int decode_succeeded=0x7f070008;
    public static final int encode_failed=0x7f070009;
    public static final int encode_succeeded=0x7f07000a;
    /**
     * fullscreen is 0x7f070003, below its neighbours in the file, encode_succeeded (0x7f07000a)
     * and gridview (0x7f07000b).
     */
    public static final int fullscreen=0x7f070003;
    public static final int gridview=0x7f07000b;
    public static final int launch_product_query=0x7f07000c;
    /**
     * left (0x7f070000) and right (0x7f070001) are adjacent in value but declared apart, with
     * margin (0x7f070002) and three other ids between them.
     */
    public static final int left=0x7f070000;
    public static final int margin=0x7f070002;
    public static final int quit=0x7f07000d;
    public static final int restart_preview=0x7f07000e;
    public static final int return_scan_result=0x7f07000f;
    public static final int right=0x7f070001;
    public static final int search_book_contents_failed=0x7f070010;
    public static final int search_book_contents_succeeded=0x7f070011;
    public static final int selected_view=0x7f070012;
    public static final int split=0x7f070013;
    public static final int webview=0x7f070014;
    /**
     * From here values rise by one per line, 0x7f070015 to 0x7f07001f; after that
     * rbTask_downloadmgr and rbHist_downloadmgr (0x7f070021, 0x7f070022) come before
     * rgTabs_downloadmgr, which holds the lower 0x7f070020.
     */
    public static final int commTitle_frag_center_content=0x7f070015;
    public static final int lvShow_bookmarkmgr=0x7f070016;
    public static final int preview_view=0x7f070017;
    public static final int viewfinder_view=0x7f070018;
    public static final int btn_cancel_scan=0x7f070019;
    public static final int btn_flash_light=0x7f07001a;
    public static final int btn_scan_local=0x7f07001b;
    public static final int llBottom=0x7f07001c;
    public static final int btnSend_crash_report=0x7f07001d;
    public static final int btnCancel_crash_report=0x7f07001e;
    public static final int tvCrash_crash_report=0x7f07001f;
    public static final int rbTask_downloadmgr=0x7f070021;
    public static final int rbHist_downloadmgr=0x7f070022;
    public static final int rgTabs_downloadmgr=0x7f070020;
    public static final int vpShow_downloadmgr=0x7f070023;
    public static final int tvSourceCode=0x7f070024;
    /**
     * tlMain_popup_menu jumps to 0x7f070096 between 0x7f070024 and 0x7f070025; its value sits
     * between gridMenu_menu_gridview (0x7f070095) and btnMenuAddBookmark_pop_menu (0x7f070097).
     */
    public static final int tlMain_popup_menu=0x7f070096;
    public static final int smMain_main=0x7f070025;
    public static final int naviedit_top=0x7f070026;
    public static final int naviedit_bar=0x7f070027;
    public static final int btn_go=0x7f070028;
    public static final int edit_url_clear_all=0x7f070029;
    public static final int edit_url=0x7f07002a;
    public static final int rlMain_start=0x7f07002b;
    public static final int tvAppSmallTitle_start=0x7f07002c;
    public static final int tvAppVersion_start=0x7f07002d;
    public static final int tvAppBigTitle_start=0x7f07002e;
    public static final int imgLogo_start=0x7f07002f;
    public static final int tvCopyright2_start=0x7f070030;
    public static final int llRoot_test=0x7f070031;
    public static final int btn1=0x7f070032;
    public static final int elvShow_webhistory=0x7f070033;
    public static final int rlRoot_comm_progress_dot=0x7f070034;
    public static final int progBar=0x7f070035;
    public static final int rlTitle_comm_title=0x7f070036;
    public static final int btnBack_comm_title_back=0x7f070037;
    public static final int tvTitle_comm_title_back=0x7f070038;
    public static final int btnComm_comm_title_back=0x7f070039;
    public static final int btnLeft_comm_title=0x7f07003a;
    public static final int btnRight_comm_title=0x7f07003b;
    public static final int editAddressBar_comm_title=0x7f07003c;
    public static final int editWebname_dlg_bookmark=0x7f07003d;
    public static final int editUrl_dlg_bookmark=0x7f07003e;
    public static final int btnConfirm_dlg_bookmark=0x7f07003f;
    public static final int btnCancel_dlg_bookmark=0x7f070040;
    public static final int tvScanResult_dlg_scan=0x7f070041;
    public static final int tvTips_dlg_scan=0x7f070042;
    public static final int tvUpdateLog_dlg_update=0x7f070043;
    public static final int fragment_center=0x7f070044;
    public static final int rlRoot_frag_center_content=0x7f070045;
    public static final int rlTopBar_frag_center_content=0x7f070046;
    public static final int llFind_fragment_center_content=0x7f070047;
    /**
     * editKeyword_fragment_center_content (0x7f070049), imgbtnPrev (0x7f07004a) and imgbtnNext
     * (0x7f07004b) are declared before imgbtnClose_fragment_center_content, which holds the lower
     * 0x7f070048.
     */
    public static final int editKeyword_fragment_center_content=0x7f070049;
    public static final int imgbtnPrev_fragment_center_content=0x7f07004a;
    public static final int imgbtnNext_fragment_center_content=0x7f07004b;
    public static final int imgbtnClose_fragment_center_content=0x7f070048;
    public static final int rlMain_fragment_center_content=0x7f07004c;
    public static final int progbarLoad_fragment_center_content=0x7f07004d;
    public static final int webMain_fragment_center_content=0x7f07004e;
    /**
     * llBottomBar_frag_center_content (0x7f070050) is declared ahead of
     * imgbtnShowBar_frag_center_content (0x7f07004f), again out of value order.
     */
    public static final int llBottomBar_frag_center_content=0x7f070050;
    public static final int imgbtnShowBar_frag_center_content=0x7f07004f;
    public static final int imgbtnBack_fragment_center_content=0x7f070051;
    public static final int imgbtnForward_fragment_center_content=0x7f070052;
    public static final int imgbtnHome_fragment_center_content=0x7f070053;
    public static final int imgbtnRefresh_fragment_center_content=0x7f070054;
    public static final int imgbtnSettings_fragment_center_content=0x7f070055;
    public static final int imgbtnDownload_fragment_center_content=0x7f070056;
    public static final int fragment_left=0x7f070057;
    /**
     * The left-content ids span 0x7f070058 to 0x7f070068 in mixed order; tvHome_frag_left_content,
     * the lowest, is declared third. A switch on view.getId() matches values, so this order has no
     * effect there.
     */
    public static final int tvBBS_frag_left_content=0x7f07005c;
    public static final int tvDivide1_frag_left_content=0x7f07005e;
    public static final int tvHome_frag_left_content=0x7f070058;
    public static final int tvStrategy_frag_left_content=0x7f07005a;
    public static final int tvNews_frag_left_content=0x7f070059;
    public static final int tvDownload_frag_left_content=0x7f07005b;
    public static final int tvExt1_frag_left_content=0x7f07005d;
    public static final int tvDivide2_frag_left_content=0x7f070060;
    public static final int tvExt2_frag_left_content=0x7f07005f;
    public static final int tvDivide3_frag_left_content=0x7f070062;
    public static final int tvExt3_frag_left_content=0x7f070061;
    public static final int tvDivide4_frag_left_content=0x7f070064;
    public static final int tvExt4_frag_left_content=0x7f070063;
    public static final int tvDivide5_frag_left_content=0x7f070066;
    public static final int tvExt5_frag_left_content=0x7f070065;
    public static final int tvDivide6_frag_left_content=0x7f070068;
    public static final int tvExt6_frag_left_content=0x7f070067;
    public static final int fragment_right=0x7f070069;
    /**
     * tvQQ_frag_right_content through tvShortMessage_frag_right_content run in order from
     * 0x7f07006a to 0x7f070077, fourteen ids.
     */
    public static final int tvQQ_frag_right_content=0x7f07006a;
    public static final int tvTencentWeibo_frag_right_content=0x7f07006b;
    public static final int tvQZone_frag_right_content=0x7f07006c;
    public static final int tvSinaWeibo_frag_right_content=0x7f07006d;
    public static final int tvSohuWeibo_frag_right_content=0x7f07006e;
    public static final int tvNetEaseWeibo_frag_right_content=0x7f07006f;
    public static final int tvRenren_frag_right_content=0x7f070070;
    public static final int tvKaixin_frag_right_content=0x7f070071;
    public static final int tvDouban_frag_right_content=0x7f070072;
    public static final int tvYoudao_frag_right_content=0x7f070073;
    public static final int tvSohuSuishenkan_frag_right_content=0x7f070074;
    public static final int tvEvernote_frag_right_content=0x7f070075;
    public static final int tvEmail_frag_right_content=0x7f070076;
    public static final int tvShortMessage_frag_right_content=0x7f070077;
    /**
     * This block runs 0x7f07008b to 0x7f07008f; the lower values 0x7f070078 to 0x7f07008a used by
     * the item_ ids are declared near the end of the file.
     */
    public static final int noitfy_icon=0x7f07008b;
    public static final int notify_linearLayout2=0x7f07008c;
    public static final int notify_text=0x7f07008d;
    public static final int notify_state=0x7f07008e;
    public static final int notify_processbar=0x7f07008f;
    public static final int llRoot_pop_main_menu=0x7f070090;
    public static final int llTitle_pop_main_menu=0x7f070091;
    public static final int tvComm=0x7f070092;
    public static final int tvTools=0x7f070093;
    public static final int rlDivision_pop_main_menu=0x7f070094;
    public static final int gridMenu_menu_gridview=0x7f070095;
    /**
     * The ten btnMenu..._pop_menu ids run from 0x7f070097 to 0x7f0700a0, so a click handler can
     * tell the buttons apart by switching on view.getId() against these constants.
     */
    public static final int btnMenuAddBookmark_pop_menu=0x7f070097;
    public static final int btnMenuBookmark_pop_menu=0x7f070098;
    public static final int btnMenuHistory_pop_menu=0x7f070099;
    public static final int btnMenuSetHome_pop_menu=0x7f07009a;
    public static final int btnMenuSave_pop_menu=0x7f07009b;
    public static final int btnMenuDownMgr_pop_menu=0x7f07009c;
    public static final int btnMenuSharePage_pop_menu=0x7f07009d;
    public static final int btnMenuPageFind_pop_menu=0x7f07009e;
    public static final int btnMenuHelp_pop_menu=0x7f07009f;
    public static final int btnMenuQuit_pop_menu=0x7f0700a0;
    /**
     * This slidingmenumain is 0x7f0700a1, while R$layout.slidingmenumain is 0x7f03001f; the same
     * name gives two different ids, and handing this one to setContentView or
     * LayoutInflater.inflate fails because type 0x07 is not a layout.
     */
    public static final int slidingmenumain=0x7f0700a1;
    public static final int imgIcon_item_menu=0x7f070089;
    public static final int tvTip_item_menu=0x7f07008a;
    public static final int rlMenu_menu=0x7f070088;
    public static final int gvTools_popup_tools=0x7f0700a5;
    public static final int gvOffenUse_vp_popup_offen=0x7f0700a4;
    /**
     * 0x7f0700a6 is the highest value declared in this class.
     */
    public static final int action_settings=0x7f0700a6;
    public static final int lvShow_vp_downhist=0x7f0700a2;
    /**
     * The item_downtask ids (0x7f070082 to 0x7f070087), item_bookmark ids (0x7f07007f to
     * 0x7f070081) and item_apk ids (0x7f070078 to 0x7f07007e) are declared in reverse block order
     * relative to their values, and the bookmark trio is itself out of order.
     */
    public static final int imgIcon_item_downtask=0x7f070082;
    public static final int progBar_item_downtask=0x7f070083;
    public static final int tvActionCancel_item_downtask=0x7f070084;
    public static final int tvActionPause_item_downtask=0x7f070085;
    public static final int tvProcess_item_downtask=0x7f070086;
    public static final int tvFileName_item_downtask=0x7f070087;
    public static final int tvWebname_item_bookmark=0x7f070080;
    public static final int imgWebIcon_item_bookmark=0x7f07007f;
    public static final int tvUrl_item_bookmark=0x7f070081;
    public static final int imgIcon_item_apk=0x7f070078;
    public static final int tvName_item_apk=0x7f070079;
    public static final int tvOpen_item_apk=0x7f07007a;
    public static final int tvOpenInvalidate_item_apk=0x7f07007b;
    public static final int tvInstall_item_apk=0x7f07007c;
    public static final int tvDel_item_apk=0x7f07007d;
    public static final int tvSize_item_apk=0x7f07007e;
    public static final int lvTask_vp_downtask=0x7f0700a3;
}
