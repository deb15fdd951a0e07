// Stand-in for the share SDK's SinaWeibo (新浪微博) platform plug-in, which is not part of this project:
// only its name constant, which the one-key share reports as not available.
package cn.sharesdk.f.a;

public final class a {
	public static final String a_4 = "SinaWeibo";
}
