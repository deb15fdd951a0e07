package cn.sharesdk.sohu2;

import cn.sharesdk.framework.c_2;

public final class SohuShareParams extends c_2 {
	
	/** 收藏分享信息时的收藏链接 */
	public String bookmarkUrl;
	
	public SohuShareParams () {}
	
	/**
	 * Copies only f and g, so bookmarkUrl stays null.
	 */
	public SohuShareParams (c_2 params) {
		this.f = params.f;
		this.g = params.g;
	}
}
