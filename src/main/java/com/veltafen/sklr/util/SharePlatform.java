/*
 * Lists fourteen share destinations as constants in fixed declaration order.
 */
package com.veltafen.sklr.util;

public enum SharePlatform {
	QQ, TencentWeibo, QZone, SohuWeibo, SinaWeibo, NetEaseWeibo, Renren, Kaixin, Douban, Youdao, SohuSuishenkan, Evernote, Email, ShortMessage
}
