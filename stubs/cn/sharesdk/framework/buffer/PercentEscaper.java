// Stand-in for the share SDK's RFC 3986 percent-escaper (outside code, not served): keeps
// A-Z a-z 0-9 and the given safe characters, writes the rest as UTF-8 %XX (space as %20).
package cn.sharesdk.framework.buffer;

public class PercentEscaper {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();
	private static final CharBufferCache BUFFER = new CharBufferCache();
	private final String safeChars;

	public PercentEscaper(String safeChars) {
		this.safeChars = safeChars;
	}

	public String escape(String s) {
		char[] dest = BUFFER.get();
		StringBuilder sb = new StringBuilder(s.length());
		byte[] bytes;
		try {
			bytes = s.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		int n = 0;
		for (byte b : bytes) {
			char c = (char) (b & 0xff);
			if (n + 3 > dest.length) {
				sb.append(dest, 0, n);
				n = 0;
			}
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| (c < 128 && safeChars.indexOf(c) >= 0)) {
				dest[n++] = c;
			} else {
				dest[n++] = '%';
				dest[n++] = HEX[c >> 4];
				dest[n++] = HEX[c & 0xf];
			}
		}
		sb.append(dest, 0, n);
		return sb.toString();
	}
}
