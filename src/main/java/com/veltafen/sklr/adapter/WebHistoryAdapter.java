/*
 * Feeds an expandable list with group titles from an array and, for each group, an ArrayList of
 * WebHistory entries. Group views are plain TextViews built on every call. Child rows reuse the
 * bookmark row layout through a view holder. Groups are identified by position and children by
 * their history id, and the adapter reports these ids as stable.
 */
package com.veltafen.sklr.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.activity.WebHistoryActivity;
import com.veltafen.sklr.model.WebHistory;

import java.util.ArrayList;

/** 功能：历史记录的可展开列表适配器
 * 
 */
public final class WebHistoryAdapter extends BaseExpandableListAdapter {  //NO_UCD
	private final String[] groups;
	/**
	 * Holds one ArrayList of WebHistory per group, indexed like groups, so it needs at least as
	 * many entries as there are titles.
	 */
	private final ArrayList children;
	private final WebHistoryActivity activity;

	/** 构造函数
	 * @param activity 上下文
	 * @param tiles 展开列表的标题
	 * @param webHistories 数据内容
	 */
	public WebHistoryAdapter(WebHistoryActivity activity, String[] tiles, 
			ArrayList webHistories) {
		groups = tiles; 
		children = webHistories;
		this.activity = activity;
	}

	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		return ((ArrayList)children.get(groupPosition)).get(childPosition);
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		// Uses the entry's history id rather than its position, so a child keeps its id when the
		// entries before it change.
		return ((WebHistory)((ArrayList)children.get(groupPosition)).
				get(childPosition)).getHistoryId();
	}

	@Override
	public final View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View ret;
		HistoryViewHolder holder;
		if (convertView == null) {
			// Child rows use the bookmark item layout, so that layout's view ids are used here
			// too.
			ret = View.inflate(activity, R.layout.item_bookmark, null);
			holder = new HistoryViewHolder();
			holder.title= (TextView) ret.
					findViewById(R.id.tvWebname_item_bookmark);
			holder.url = (TextView) ret
				.findViewById(R.id.tvUrl_item_bookmark);
			ret.setTag(holder);
		} else {
			ret = convertView;
			holder = (HistoryViewHolder) ret.getTag();
		}
		
		WebHistory history = (WebHistory) ((ArrayList)children.get(groupPosition)).
				get(childPosition);
		holder.title.setText(history.getWebName());
		holder.url.setText(history.getUrl());
		return ret;
	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		return ((ArrayList)children.get(groupPosition)).size();
	}

	@Override
	public final Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	@Override
	public final int getGroupCount() {
		// The group count comes from the title array alone, and the children are looked up with
		// the same positions.
		return groups.length;
	}

	@Override
	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		String groupName = groups[groupPosition];

		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);

		// convertView is ignored: a new TextView is built for every group row. The padding set
		// below is in pixels, 80 on the left and 10 above and below.
		TextView textView = new TextView(activity);
		textView.setLayoutParams(layoutParams);
		// Center the text vertically
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// Set the text starting position
		textView.setPadding(80, 10, 0, 10);
		textView.setText(groupName);
		return textView;
	}

	@Override
	public final boolean hasStableIds() {
		return true;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
