/*
 * Sohu share parameters; the copy constructor takes only text and imagePath from a generic
 * ShareParams.
 */
package cn.sharesdk.sohu;

import cn.sharesdk.framework.ShareParams;

/** 搜狐微博分享参数载体  */
public final class SohuShareParams extends ShareParams {

	/**空参构造方法*/
	public SohuShareParams() {}

	public SohuShareParams(ShareParams sp) {
		text = sp.text;
		imagePath = sp.imagePath;
	}

}
