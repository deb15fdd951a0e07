// Stand-in for the share SDK's body made of parts (outside code, not served).
package cn.sharesdk.framework.network;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/** Parts written one after another; the parts are kept, so later appends to them count. */
public class MultiPart extends HttpPart {
	private final ArrayList<HttpPart> parts = new ArrayList<HttpPart>();

	public void add(HttpPart part) {
		parts.add(part);
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		for (HttpPart part : parts) {
			part.writeTo(out);
		}
	}
}
