/*
 * Holds eleven animation resource ids of the form 0x7f04NNNN, where 0x7f marks the app package,
 * 0x04 is the type byte and NNNN is the entry; AnimationUtils.loadAnimation resolves such an id to
 * an animation.
 */
package com.veltafen.sklr;

public final class R$anim {
    public static final int left_in=0x7f040000;
    public static final int left_out=0x7f040001;
    public static final int menu_in=0x7f040002;
    public static final int menu_out=0x7f040003;
    public static final int popwin_hide=0x7f040004;
    public static final int popwin_show=0x7f040005;
    public static final int right_in=0x7f040006;
    public static final int right_out=0x7f040007;
    public static final int up_down=0x7f040008;
    public static final int up_in=0x7f040009;
    public static final int up_out=0x7f04000a;
}
