// Stand-in for the share SDK's share record (outside code, not served): what a plug-in reports
// about a finished share, kept by the statistics stand-in.
package cn.sharesdk.framework.record.data;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareRecord {
	/** Id of the posted item. */
	public String id;
	public String text;
	public ArrayList<String> imageUrls = new ArrayList<String>();
	public ArrayList<String> urls = new ArrayList<String>();
	/** Values that were sent. */
	public HashMap<String, Object> params;
	/** The platform's raw reply. */
	public HashMap<String, Object> response;
}
