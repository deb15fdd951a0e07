/*
 * Holds one row of the bookmark table: id, site name and URL. Equality and hash depend only on the
 * id, so two bookmarks with the same id match even when their names or URLs differ.
 */
package com.veltafen.sklr.model;

/**
 * 书签实体
 * 
 */
public final class Bookmark {
	private int bookmarkId;// 书签id
	private String webName;// 网站名全称
	private String url;// 网址

	public Bookmark() {
	}

	public Bookmark(String webName, String url) {
		// Bookmarks made with this constructor all start at id -1, so any two of them compare
		// equal until setBookmarkId runs.
		this.bookmarkId = -1;
		this.webName = webName;
		this.url = url;
	}

	public final int getBookmarkId() {
		return bookmarkId;
	}

	public final void setBookmarkId(int value) {
		bookmarkId = value;
	}

	public final void setWebName(String value) {
		webName = value;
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
					Bookmark other = (Bookmark) obj;
					if (bookmarkId != other.bookmarkId) {
						result = false;
					}
				}
			}
		}
		return result;
	}

	@Override
	public final int hashCode() {
		// Derived from the id alone to stay consistent with equals; id 5 gives 36.
		return bookmarkId + 31;
	}

	@Override
	public final String toString() {
		return "T_bookmark [_id=" + bookmarkId + ", webName=" + webName
				+ ", url=" + url + "]";
	}
}
