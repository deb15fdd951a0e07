/*
 * Holds 36 color resource ids, 0x7f060000 to 0x7f060023, with type byte 0x06 and entry numbers
 * that follow the alphabetical order of the names; Resources.getColor or ContextCompat.getColor
 * turns an id into the actual ARGB value.
 */
package com.veltafen.sklr;

public final class R$color {
    /**
     * The fields are static final int compile-time constants, so javac copies their values into
     * every class that uses them, and a changed value takes effect only in classes compiled
     * afterwards.
     */
    public static final int bg_color=0x7f060000;
    public static final int btn_blue_normal=0x7f060001;
    public static final int btn_blue_pressed=0x7f060002;
    public static final int btn_pink_normal=0x7f060003;
    public static final int btn_pink_pressed=0x7f060004;
    public static final int comm_background=0x7f060005;
    public static final int comm_listview_background=0x7f060006;
    public static final int comm_listview_cacheColorHint=0x7f060007;
    public static final int comm_listview_dividerColor=0x7f060008;
    public static final int contents_text=0x7f060009;
    public static final int encode_view=0x7f06000a;
    public static final int grgray=0x7f06000b;
    public static final int header=0x7f06000c;
    public static final int help_button_view=0x7f06000d;
    public static final int help_view=0x7f06000e;
    public static final int pop_menu_fontcolor=0x7f06000f;
    public static final int possible_result_points=0x7f060010;
    public static final int result_image_border=0x7f060011;
    public static final int result_minor_text=0x7f060012;
    public static final int result_points=0x7f060013;
    public static final int result_text=0x7f060014;
    public static final int result_view=0x7f060015;
    public static final int sbc_header_text=0x7f060016;
    public static final int sbc_header_view=0x7f060017;
    public static final int sbc_layout_view=0x7f060018;
    public static final int sbc_list_item=0x7f060019;
    public static final int sbc_page_number_text=0x7f06001a;
    public static final int sbc_snippet_text=0x7f06001b;
    public static final int share_text=0x7f06001c;
    public static final int share_view=0x7f06001d;
    public static final int status_text=0x7f06001e;
    public static final int status_view=0x7f06001f;
    /**
     * An id is not a color: passing 0x7f060020 straight to setBackgroundColor would be read as
     * ARGB with alpha 0x7f, red 0x06, green 0x00 and blue 0x20, a half-transparent dark blue,
     * instead of the color this entry defines.
     */
    public static final int transparent=0x7f060020;
    public static final int viewfinder_frame=0x7f060021;
    public static final int viewfinder_laser=0x7f060022;
    public static final int viewfinder_mask=0x7f060023;
}
