// Stand-in for the share SDK's file body part (outside code, not served).
package cn.sharesdk.framework.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The raw bytes of a file. */
public class FilePart extends HttpPart {
	private File file;

	public void setFile(File file) {
		this.file = file;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
