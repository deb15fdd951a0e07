/*
 * Validates the add-bookmark dialog's name and URL fields and stores a new bookmark on click. Both
 * trimmed fields must be non-empty and the URL must be http or https; otherwise a toast explains
 * the problem and the dialog stays open. For a valid entry, a fresh DatabaseHelper and BookmarkDao
 * insert the bookmark, a toast reports the result, and the dialog closes whether the insert
 * succeeded or failed.
 */
package com.veltafen.sklr.view;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;

import com.veltafen.sklr.dao.BookmarkDao;
import com.veltafen.sklr.model.Bookmark;
import com.veltafen.sklr.util.DatabaseHelper;

final class BookmarkAddListener implements View.OnClickListener {
	final MenuPopupWindow menu;
	final EditText nameField, urlField;
	final AlertDialog dialog;
	BookmarkAddListener(MenuPopupWindow menu, EditText nameField,
			EditText urlField, AlertDialog dialog) {
		this.menu = menu;
		this.nameField = nameField;
		this.urlField = urlField;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		String name = nameField.getText().toString().trim();
		String url = urlField.getText().toString().trim();
		if (name.length() == 0 || url.length() == 0) {
			menu.showToast("名称或网址不能为空");
		} else {
			if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
				DatabaseHelper dbHelper = new DatabaseHelper(menu.context);
				BookmarkDao bookmarkDao = new BookmarkDao(dbHelper);
				Bookmark bookmark = new Bookmark(name, url);

				if (bookmarkDao.insert(bookmark)) {
					menu.showToast("添加书签成功");
				} else {
					menu.showToast("添加书签失败");
				}
				dialog.dismiss();
			} else{
				menu.showToast("当前网址不规范");
			}
		}
	}
}
