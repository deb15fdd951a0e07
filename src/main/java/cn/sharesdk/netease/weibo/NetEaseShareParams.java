/*
 * Holds the text and image path to share; the copy constructor takes only those two fields from a
 * generic ShareParams.
 */
package cn.sharesdk.netease.weibo;

import cn.sharesdk.framework.ShareParams;

/** 网易微博分享信息实体类 */ 
public final class NetEaseShareParams extends ShareParams {
	
	/** 新建微博分享信息实体类 */ 
	public NetEaseShareParams() {
		super();
	}
	
	/** 通过分享信息实体类创建微博分享信息实体类	 */
	public NetEaseShareParams(ShareParams weibo) {
		text = weibo.text;
		imagePath = weibo.imagePath;
	}

}
