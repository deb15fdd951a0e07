// Stand-in for the share SDK's QQ (QQ) platform plug-in, which is not part of this project:
// only its name constant, which the one-key share reports as not available.
package cn.sharesdk.i.a;

public final class a {
	public static final String a = "QQ";
}
