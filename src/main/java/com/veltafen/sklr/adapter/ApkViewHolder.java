/*
 * Public fields with no behavior; being package-private, it is built and read only by code in the
 * adapter package.
 */
package com.veltafen.sklr.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the child views of an item_apk row in its tag.
 */
final class ApkViewHolder {
	public ImageView iconView;
	public TextView nameText, sizeText, openButton, openDisabledText, installButton, deleteButton;

	ApkViewHolder() {
	}
}
