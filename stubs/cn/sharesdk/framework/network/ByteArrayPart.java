// Stand-in for the share SDK's byte body part (outside code, not served).
package cn.sharesdk.framework.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Bytes appended in order; strings as UTF-8. */
public class ByteArrayPart extends HttpPart {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	public ByteArrayPart append(byte[] data) {
		bytes.write(data, 0, data.length);
		return this;
	}

	public ByteArrayPart append(String text) {
		try {
			return append(text.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		bytes.writeTo(out);
	}
}
