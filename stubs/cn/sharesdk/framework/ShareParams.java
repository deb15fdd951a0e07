// Stand-in for the share SDK's share content class (outside code, not served).
package cn.sharesdk.framework;

/** What is shared; plug-ins copy it into their own subclass. */
public class ShareParams {
	public String text;
	/** Local path of an image to upload. */
	public String imagePath;
	public String description;
	/** Address of the page being shared. */
	public String url;

	public ShareParams() {
	}
}
