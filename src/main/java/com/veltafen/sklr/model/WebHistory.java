/*
 * Holds one visited page: id, site name, URL and visit time. Equality and hash use the URL only,
 * so hash-based collections keep one entry per address regardless of id or visit time.
 */
package com.veltafen.sklr.model;

import java.util.Date;

public final class WebHistory {
	private int historyId;// 历史id
	private String webName;// 网站名全称
	private String url;// 网址
	private Date visitTime;// 浏览历史时间

	public final int getHistoryId() {
		return historyId;
	}

	public final void setHistoryId(int value) {
		historyId = value;
	}

	public final void setWebName(String value) {
		webName = value;
	}

	public final void setVisitTime(Date value) {
		visitTime = value;
	}

	public final String getWebName() {
		return webName;
	}

	public final void setUrl(String value) {
		url = value;
	}

	public final String getUrl() {
		return url;
	}

	public final Date getVisitTime() {
		return visitTime;
	}

	@Override
	public final boolean equals(Object obj) {
		boolean result = true;
		if (this != obj) {
			if (obj == null) {
				result = false;
			} else {
				if (getClass() != obj.getClass()) {
					result = false;
				} else {
					WebHistory other = (WebHistory) obj;
					// Two entries with null URLs are equal; a null URL and a non-null URL are not.
					if (url == null) {
						if (other.url != null) {
							result = false;
						}
					} else {
						if (!url.equals(other.url)) {
							result = false;
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public final int hashCode() {
		int result;
		if (url == null) {
			result = 0;
		} else {
			result = url.hashCode();
		}
		// A null URL hashes to 31; otherwise the result is the URL's hash plus 31, matching the
		// URL-only equals.
		result += 31;
		return result;
	}

	@Override
	public final String toString() {
		return "T_web_history [_id=" + historyId + ", webname=" + webName
				+ ", url=" + url + ", visitTime=" + visitTime + "]";
	}
}
