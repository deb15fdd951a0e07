/*
 * Gives each thread its own reusable 1024-char buffer, created on first get.
 */
package cn.sharesdk.framework.buffer;

/**
 * 缓存的字符读写缓冲区
 */
final class CharBufferCache extends ThreadLocal<char[]> {

	protected final char[] initialValue() {
		return new char[1024];
	}

}
