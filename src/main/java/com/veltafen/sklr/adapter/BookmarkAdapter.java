/*
 * Shows Bookmark objects as rows of site name and URL, reusing a view holder stored in each row's
 * tag. It reads from its own bookmarks list rather than ArrayAdapter's. Its ids are the bookmarks'
 * own ids.
 */
package com.veltafen.sklr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.model.Bookmark;

import java.util.ArrayList;

/** 功能：书签适配器
 * 
 */
public final class BookmarkAdapter extends ArrayAdapter {
	private final Context context;
	private final ArrayList bookmarks;

	/** 构造函数
	 * @param context 上下文
	 * @param bookmarks 数据列表
	 */
	public BookmarkAdapter(Context context, ArrayList bookmarks) {
		// ArrayAdapter gets only the layout, so the count, items and removal all go through the
		// bookmarks field.
		super(context, R.layout.item_bookmark);
		this.context = context;
		this.bookmarks = bookmarks;
	}

	@Override
	public final int getCount() {
		return bookmarks.size();
	}

	@Override
	public final Object getItem(int position) {
		return bookmarks.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Returns the bookmark's own id rather than its position, so an id stays with its bookmark
		// when other bookmarks are removed.
		return ((Bookmark)bookmarks.get(position)).getBookmarkId();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		BookmarkViewHolder holder;
		View node;
		if (convertView == null) {
			node = View.inflate(context, R.layout.item_bookmark, null);
			holder = new BookmarkViewHolder();
			holder.title = (TextView) node
				.findViewById(R.id.tvWebname_item_bookmark);
			holder.url = (TextView) node.findViewById(
				R.id.tvUrl_item_bookmark);
			node.setTag(holder);
		} else {
			node = convertView;
			holder = (BookmarkViewHolder) node.getTag();
		}
		
		Bookmark bookmark = (Bookmark)bookmarks.get(position);
		holder.title.setText(bookmark.getWebName());
		holder.url.setText(bookmark.getUrl());
		return node;
	}

	/**
	 * Removes the bookmark from the bookmarks list only, by equality, and does not refresh the
	 * view. The caller must notify the adapter afterwards for the list to redraw.
	 */
	public final void remove(Object object) {
		Bookmark bookmark = (Bookmark)object;
		bookmarks.remove(bookmark);
	}
}
