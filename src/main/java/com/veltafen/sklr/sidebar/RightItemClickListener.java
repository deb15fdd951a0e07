/*
 * Turns a click on a right-menu entry into a share: the view id picks one SharePlatform constant,
 * which is passed to the activity's shareToPlatform.
 */
package com.veltafen.sklr.sidebar;

import android.view.View;
import android.view.View.OnClickListener;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.util.SharePlatform;

/**
 * 右侧item点击事件监听
 * 
 */
final class RightItemClickListener implements OnClickListener {

	final RightContentFragment fragment;

	RightItemClickListener(RightContentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Assigned in every case that breaks out of the switch. The default returns first, so the
		// call below runs only once a platform has been chosen.
		SharePlatform platform;
		// Example: a click on the email entry selects SharePlatform.Email and calls
		// shareToPlatform with it. A view with any id not listed here does nothing.
		switch (v.getId()) {
		case R.id.tvQQ_frag_right_content:
			platform = SharePlatform.QQ;
			break;
		case R.id.tvTencentWeibo_frag_right_content:
			platform = SharePlatform.TencentWeibo;
			break;
		case R.id.tvQZone_frag_right_content:
			platform = SharePlatform.QZone;
			break;
		case R.id.tvSinaWeibo_frag_right_content:
			platform = SharePlatform.SinaWeibo;
			break;
		case R.id.tvSohuWeibo_frag_right_content:
			platform = SharePlatform.SohuWeibo;
			break;
		case R.id.tvNetEaseWeibo_frag_right_content:
			platform = SharePlatform.NetEaseWeibo;
			break;
		case R.id.tvRenren_frag_right_content:
			platform = SharePlatform.Renren;
			break;
		case R.id.tvKaixin_frag_right_content:
			platform = SharePlatform.Kaixin;
			break;
		case R.id.tvDouban_frag_right_content:
			platform = SharePlatform.Douban;
			break;
		case R.id.tvYoudao_frag_right_content:
			platform = SharePlatform.Youdao;
			break;
		case R.id.tvSohuSuishenkan_frag_right_content:
			platform = SharePlatform.SohuSuishenkan;
			break;
		case R.id.tvEvernote_frag_right_content:
			platform = SharePlatform.Evernote;
			break;
		case R.id.tvEmail_frag_right_content:
			platform = SharePlatform.Email;
			break;
		case R.id.tvShortMessage_frag_right_content:
			platform = SharePlatform.ShortMessage;
			break;
		default:
			return;
		}
		// fragment.activity must already be set by the fragment's onActivityCreated, or this throws
		// NullPointerException.
		fragment.activity.shareToPlatform(platform);
	}
}
