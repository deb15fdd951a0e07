/*
 * Holds the one raw resource id, 0x7f050000, for openRawResource or MediaPlayer.create.
 */
package com.veltafen.sklr;

public final class R$raw {
    public static final int beep=0x7f050000;
}
