// Stand-in for the share SDK's TencentWeibo (腾讯微博) platform plug-in, which is not part of this project:
// only its name constant, which the one-key share reports as not available.
package cn.sharesdk.i.c;

public final class a {
	public static final String a_4 = "TencentWeibo";
}
