/*
 * Binds a list of AppItem objects to rows that show an icon, title, formatted size, and open,
 * install and delete buttons. Each bind creates new listeners that hold this adapter, the item and
 * its position. Those listeners edit the shared items list and then invalidate the adapter. The
 * open button gets a listener only when the item is installed.
 */
package com.veltafen.sklr.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.model.AppItem;

import java.util.ArrayList;

/**
 * 功能：apk文件列表适配器
 * 
 */
public final class ApkListAdapter extends ArrayAdapter {
	final Context context;
	/**
	 * Holds AppItem objects. The install and delete listeners remove entries from it by position,
	 * so it is changed outside this class.
	 */
	final ArrayList items;

	/**
	 * @param context
	 * @param items
	 */
	public ApkListAdapter(Context context, ArrayList items) {
		// ArrayAdapter gets only the layout, so its own list stays empty. The overrides of
		// getCount and getItem are what make the adapter read from items.
		super(context, R.layout.item_apk);
		this.context = context;
		this.items = items;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Ids are plain positions, so they shift when a row before them is removed.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ApkViewHolder holder;
		// A recycled row carries its holder in its tag, so the child views are looked up only when
		// a row is first inflated.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_apk, null);
			holder = new ApkViewHolder();
			holder.iconView = (ImageView) convertView
				.findViewById(R.id.imgIcon_item_apk);
			holder.nameText = (TextView) convertView
				.findViewById(R.id.tvName_item_apk);
			holder.sizeText = (TextView) convertView
				.findViewById(R.id.tvSize_item_apk);
			holder.openButton = (TextView) convertView
				.findViewById(R.id.tvOpen_item_apk);
			holder.openDisabledText = (TextView) convertView
				.findViewById(R.id.tvOpenInvalidate_item_apk);
			holder.installButton = (TextView) convertView
				.findViewById(R.id.tvInstall_item_apk);
			holder.deleteButton = (TextView) convertView
				.findViewById(R.id.tvDel_item_apk);
			convertView.setTag(holder);
		} else {
			holder = (ApkViewHolder) convertView.getTag();
		}
		final AppItem appInfo = (AppItem)items.get(position);
		holder.iconView.setImageDrawable(appInfo.icon);
		holder.nameText.setText(appInfo.title);
		holder.sizeText
			.setText(Formatter.formatFileSize(context, appInfo.size));
		System.out.println(">>>adapter install:" + appInfo.installed);
		// The open button is shown only when installed is set; otherwise a disabled label takes its
		// place.
		if (appInfo.installed) {
			holder.openButton.setVisibility(View.VISIBLE);
			holder.openDisabledText.setVisibility(View.INVISIBLE);
			holder.openButton.setOnClickListener(new OpenAppListener(this, appInfo)); 
		} else {
			holder.openDisabledText.setVisibility(View.VISIBLE);
			holder.openButton.setVisibility(View.INVISIBLE);
		}
		holder.installButton
			.setOnClickListener(new ApkInstallListener(this, appInfo, position));
		holder.deleteButton
			.setOnClickListener(new ApkDeleteListener(this, appInfo, position));
		return convertView;
	}			
}
