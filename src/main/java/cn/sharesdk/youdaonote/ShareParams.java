package cn.sharesdk.youdaonote;

import cn.sharesdk.framework.c_2;

public final class ShareParams extends c_2 {
	public String source;
	public String author;
	public String title;
	public String notebook;
	public String imageUrl;

	public ShareParams() {}

	/**
	 * Copies only f and g. Title, author, source, notebook and imageUrl stay null.
	 */
	public ShareParams(c_2 paramsToShare) {
		f = paramsToShare.f;
		g = paramsToShare.g;
	}

}
