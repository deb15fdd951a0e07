/*
 * Holds the single menu resource id, 0x7f0b0000, for MenuInflater.inflate.
 */
package com.veltafen.sklr;

public final class R$menu {
    public static final int start=0x7f0b0000;
}
