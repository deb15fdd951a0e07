package cn.sharesdk.evernote;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One note body item: a String of markup or a File to attach.
 */
public final class EnmlUtil {
	public Object content;
	
	/**
	 * Two lowercase hex digits per byte, zero-padded: {0x0a, 0xff} gives "0aff".
	 */
	private static String toHex(byte[] buffer) {
		StringBuilder builder = new StringBuilder();
		for (byte b : buffer) {
			int intVal = b & 0xff;
			if (intVal < 0x10) {
				builder.append('0');
			}
			builder.append(Integer.toHexString(intVal));
		}
		return builder.toString();
	}
	
	/** 构建存放多媒体数据的标签 */
	public static String buildMediaTag(byte[] bytes, String mime) {
		return "<en-media hash=\"" + toHex(bytes) + "\" type=\"" + mime + "\"/>";
	}
	
	/**
	 * 生成一个给定数据的md5校验和
	 * 
	 * @param inputStream The input stream containing the contents to be hashed.
	 * @return byte array of hash of the given input stream
	 * @throws IOException is thrown if an error occurs reading from the stream.
	 * @throws NoSuchAlgorithmException if the MD5 algorithm is not available.
	 */
	public static byte[] md5Digest(InputStream inputStream) throws IOException, NoSuchAlgorithmException {
		// Reads to the end of the stream but leaves it open; the caller closes it.
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] buf = new byte[1024];
		int numRead = inputStream.read(buf);
		while (numRead != -1) {
			md5.update(buf, 0, numRead);
			numRead = inputStream.read(buf);
		}
		return md5.digest();
	}
}
