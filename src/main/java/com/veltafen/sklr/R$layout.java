/*
 * Holds 36 layout resource ids, 0x7f030000 to 0x7f030023, with type byte 0x03, in value and name
 * order; setContentView and LayoutInflater.inflate take one of them and inflate the matching XML
 * layout from the compiled resources.
 */
package com.veltafen.sklr;

public final class R$layout {
    public static final int activity_bookmarkmgr=0x7f030000;
    public static final int activity_capture=0x7f030001;
    public static final int activity_crash_report=0x7f030002;
    public static final int activity_downloadmgr=0x7f030003;
    public static final int activity_htmlsourcecode=0x7f030004;
    /**
     * 0x7f030005 splits into package 0x7f, type 0x03 and entry 5, the sixth layout in the sorted
     * list.
     */
    public static final int activity_main=0x7f030005;
    public static final int activity_navediturl=0x7f030006;
    public static final int activity_start=0x7f030007;
    public static final int activity_test=0x7f030008;
    public static final int activity_webhistory=0x7f030009;
    public static final int comm_progress_dot=0x7f03000a;
    public static final int comm_title_back=0x7f03000b;
    public static final int comm_title_main=0x7f03000c;
    public static final int dlg_bookmark=0x7f03000d;
    public static final int dlg_scan=0x7f03000e;
    public static final int dlg_share=0x7f03000f;
    public static final int dlg_update=0x7f030010;
    /**
     * frag_center and frag_center_content are two distinct layouts (0x7f030011 and 0x7f030012);
     * inflating one brings in the views of the other only if its XML includes it.
     */
    public static final int frag_center=0x7f030011;
    public static final int frag_center_content=0x7f030012;
    public static final int frag_left=0x7f030013;
    public static final int frag_left_content=0x7f030014;
    public static final int frag_right=0x7f030015;
    public static final int frag_right_content=0x7f030016;
    public static final int item_apk=0x7f030017;
    public static final int item_bookmark=0x7f030018;
    public static final int item_downtask=0x7f030019;
    public static final int item_menu=0x7f03001a;
    public static final int notify_download=0x7f03001b;
    public static final int pop_main_menu=0x7f03001c;
    public static final int popup_menu=0x7f03001d;
    public static final int popup_menu_tmp=0x7f03001e;
    /**
     * A layout id such as 0x7f03001f only selects which file to inflate; the views inside it are
     * found with ids from R$id.
     */
    public static final int slidingmenumain=0x7f03001f;
    public static final int vp_downhist=0x7f030020;
    public static final int vp_downtask=0x7f030021;
    public static final int vp_popup_offen=0x7f030022;
    public static final int vp_popup_tools=0x7f030023;
}
