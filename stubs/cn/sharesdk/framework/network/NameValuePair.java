// Stand-in for the share SDK's request pair (outside code, not served): a query/form parameter,
// a header, or a file part whose value is the local file path.
package cn.sharesdk.framework.network;

public class NameValuePair {
	public final String name;
	public final Object value;

	public NameValuePair(String name, Object value) {
		this.name = name;
		this.value = value;
	}
}
