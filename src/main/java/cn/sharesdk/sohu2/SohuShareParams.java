package cn.sharesdk.sohu2;

import cn.sharesdk.framework.ShareParams;

public final class SohuShareParams extends ShareParams {
	
	/** 收藏分享信息时的收藏链接 */
	public String bookmarkUrl;
	
	public SohuShareParams () {}
	
	/**
	 * Copies the text, the image path and the shared page address as bookmarkUrl.
	 */
	public SohuShareParams (ShareParams params) {
		this.text = params.text;
		this.imagePath = params.imagePath;
		this.bookmarkUrl = params.url;
	}
}
