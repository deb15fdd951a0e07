/*
 * Caches the title and URL text views of one bookmark row.
 */
package com.veltafen.sklr.adapter;

import android.widget.TextView;

final class BookmarkViewHolder {
	public TextView title;
	public TextView url;

	/** 将holder.title 和 holder.url定义在外,避免多次findViewById调用
	 * 提高性能
	 */
	BookmarkViewHolder() {
	}
}
