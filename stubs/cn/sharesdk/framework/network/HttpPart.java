// Stand-in for the share SDK's raw request body (outside code, not served).
package cn.sharesdk.framework.network;

import java.io.IOException;
import java.io.OutputStream;

/** A request body written as it stands. */
public abstract class HttpPart {
	public abstract void writeTo(OutputStream out) throws IOException;
}
