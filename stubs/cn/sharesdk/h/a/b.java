// Stand-in for the share SDK's Email (电子邮件) platform plug-in, which is not part of this project:
// only its name constant, which the one-key share reports as not available.
package cn.sharesdk.h.a;

public final class b {
	public static final String a = "Email";
}
