// Stand-in for the share SDK's QZone (QQ空间) platform plug-in, which is not part of this project:
// only its name constant, which the one-key share reports as not available.
package cn.sharesdk.i.b;

public final class a {
	public static final String a = "QZone";
}
