/*
 * Builds the right side menu of fourteen share targets. All of them are wired to one
 * RightItemClickListener, which maps the clicked view's id to a SharePlatform. onCreateView must
 * run before onActivityCreated, which looks up the children and sets activity, the field the
 * listener reads on each click.
 */
package com.veltafen.sklr.sidebar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.activity.MainActivity;

/**
 * 
 * 右侧的Fragment容器类
 * 
 */
public final class RightContentFragment extends Fragment {

	/**
	 * 引用所在的Activity
	 */
	MainActivity activity;

	/**
	 * 实际view
	 */
	private View contentView;

	/**
	 * Held only to attach the listener; nothing else in this class reads them after setup.
	 */
	private TextView qqView;
	private TextView tencentWeiboView;
	private TextView qZoneView;
	private TextView sinaWeiboView;
	private TextView sohuWeiboView;
	private TextView netEaseWeiboView;
	private TextView renrenView;
	private TextView kaixinView;
	private TextView doubanView;
	private TextView youdaoView;
	private TextView sohuSuishenkanView;
	private TextView evernoteView;
	private TextView emailView;
	private TextView shortMessageView;

	/**
	 * Shared by all fourteen entries; it dispatches on the view id, so one instance serves them
	 * all.
	 */
	private final OnClickListener clickListener = new RightItemClickListener(
			this);

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent. onActivityCreated finds its children in this view, so this must run
		// first.
		contentView = inflater.inflate(R.layout.frag_right_content, null);
		return contentView;
	}

	@Override
	public final void onCreate(Bundle state) {
		super.onCreate(state);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Throws ClassCastException unless getActivity() yields a MainActivity. RightItemClickListener reads
		// this field on every click.
		activity = (MainActivity) getActivity();
		// Each cast and lookup assumes the layout holds a TextView with that id. A missing id
		// yields null, and the setOnClickListener call below then throws NullPointerException.
		qqView = (TextView) contentView
				.findViewById(R.id.tvQQ_frag_right_content);
		tencentWeiboView = (TextView) contentView
				.findViewById(R.id.tvTencentWeibo_frag_right_content);
		qZoneView = (TextView) contentView
				.findViewById(R.id.tvQZone_frag_right_content);
		sinaWeiboView = (TextView) contentView
				.findViewById(R.id.tvSinaWeibo_frag_right_content);
		sohuWeiboView = (TextView) contentView
				.findViewById(R.id.tvSohuWeibo_frag_right_content);
		netEaseWeiboView = (TextView) contentView
				.findViewById(R.id.tvNetEaseWeibo_frag_right_content);
		renrenView = (TextView) contentView
				.findViewById(R.id.tvRenren_frag_right_content);
		kaixinView = (TextView) contentView
				.findViewById(R.id.tvKaixin_frag_right_content);
		doubanView = (TextView) contentView
				.findViewById(R.id.tvDouban_frag_right_content);
		youdaoView = (TextView) contentView
				.findViewById(R.id.tvYoudao_frag_right_content);
		sohuSuishenkanView = (TextView) contentView
				.findViewById(R.id.tvSohuSuishenkan_frag_right_content);
		evernoteView = (TextView) contentView
				.findViewById(R.id.tvEvernote_frag_right_content);
		emailView = (TextView) contentView
				.findViewById(R.id.tvEmail_frag_right_content);
		shortMessageView = (TextView) contentView
				.findViewById(R.id.tvShortMessage_frag_right_content);

		// Each view's id must match a case in RightItemClickListener, or its clicks do nothing.
		qqView.setOnClickListener(clickListener);
		tencentWeiboView.setOnClickListener(clickListener);
		qZoneView.setOnClickListener(clickListener);
		sinaWeiboView.setOnClickListener(clickListener);
		sohuWeiboView.setOnClickListener(clickListener);
		netEaseWeiboView.setOnClickListener(clickListener);
		renrenView.setOnClickListener(clickListener);
		kaixinView.setOnClickListener(clickListener);
		doubanView.setOnClickListener(clickListener);
		youdaoView.setOnClickListener(clickListener);
		sohuSuishenkanView.setOnClickListener(clickListener);
		evernoteView.setOnClickListener(clickListener);
		emailView.setOnClickListener(clickListener);
		shortMessageView.setOnClickListener(clickListener);
	}
}
