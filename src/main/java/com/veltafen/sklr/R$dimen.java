/*
 * Holds twelve dimension resource ids, 0x7f080000 to 0x7f08000b, with type byte 0x08; the size
 * itself lives in the resource table and is read with Resources.getDimension or
 * getDimensionPixelSize.
 */
package com.veltafen.sklr;

public final class R$dimen {
    public static final int activity_horizontal_margin=0x7f080000;
    public static final int activity_vertical_margin=0x7f080001;
    public static final int comm_footer_height=0x7f080002;
    public static final int comm_listview_divider_height=0x7f080003;
    public static final int comm_title_height=0x7f080004;
    public static final int left_frag_draw_padding=0x7f080005;
    public static final int left_frag_tvPaddingTopAndBottom=0x7f080006;
    public static final int left_frag_tvSize=0x7f080007;
    /**
     * This is a key, not a width: using 0x7f080008 as a pixel count would give 2131230728 pixels.
     */
    public static final int left_frag_width=0x7f080008;
    public static final int right_frag_imgSize=0x7f080009;
    public static final int right_frag_itemPaddingBottom=0x7f08000a;
    public static final int right_frag_marginRight=0x7f08000b;
}
