package cn.sharesdk.youdaonote;

public final class ShareParams extends cn.sharesdk.framework.ShareParams {
	public String source;
	public String author;
	public String title;
	public String notebook;
	public String imageUrl;

	public ShareParams() {}

	/**
	 * Copies only f and g. Title, author, source, notebook and imageUrl stay null.
	 */
	public ShareParams(cn.sharesdk.framework.ShareParams paramsToShare) {
		text = paramsToShare.text;
		imagePath = paramsToShare.imagePath;
	}

}
