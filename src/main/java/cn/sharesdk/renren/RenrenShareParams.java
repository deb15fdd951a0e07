package cn.sharesdk.renren;

import cn.sharesdk.framework.ShareParams;

/** 人人网平台分享参数 */
public final class RenrenShareParams extends ShareParams {

	/** 消息的标题 */
	public String title;

	/** 消息的msg */
	public String message;
	/**
	 * 图片的URL
	 * <p>
	 * 分享文件的时候，如果imageUrl为null，则先将本地
	 * imagePath图片上传到人人网，然后使用返回的图片路径分享
	 */
	public String imageUrl;
	/** 点击后跳转的目标页面的url */
	public String targetUrl;

	public RenrenShareParams() {
	}

	/**
	 * 通过通用分享信息构造人人网的分享参数
	 *
	 * @param sp 通用的分享信息
	 */
	public RenrenShareParams(ShareParams sp) {
		// The share text becomes description; title, the page url as targetUrl and imagePath are
		// copied. With imageUrl null, sharing uploads imagePath first.
		title = sp.title;
		targetUrl = sp.url;
		description = sp.text;
		imagePath = sp.imagePath;
	}
}
