/*
 * Declares an empty final class with no fields or methods.
 */
package com.veltafen.sklr.util;

public final class Unused {
}
