package com.veltafen.sklr;

public final class R {
}
