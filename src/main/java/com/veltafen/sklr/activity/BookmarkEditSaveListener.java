/*
 * Saves edits from the bookmark edit dialog: both fields are trimmed and must be non-empty, the
 * URL must be http or https, then the bookmark is updated through a new BookmarkDao on the owner's
 * dbHelper and the list is refreshed.
 */
package com.veltafen.sklr.activity;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.dao.BookmarkDao;
import com.veltafen.sklr.model.Bookmark;

final class BookmarkEditSaveListener implements View.OnClickListener {

    final EditText nameField;
    final EditText urlField;
    final Bookmark bookmark;
    final AlertDialog dialog;
    final BookmarkMgrActivity owner;

    BookmarkEditSaveListener(BookmarkMgrActivity activity, EditText nameInput, EditText urlInput, Bookmark bookmarkItem, AlertDialog alertDialog)
    {
        super();
        owner = activity;
        nameField = nameInput;
        urlField = urlInput;
        bookmark = bookmarkItem;
        dialog = alertDialog;
    }

    public final void onClick(View view)
    {
        String name = nameField.getText().toString().trim();
        String url = urlField.getText().toString().trim();

        // Whitespace-only input counts as empty because of the trim above; on this and the URL
        // failure the dialog stays open, so the user can correct the entry.
        if(name.length() == 0 || url.length() == 0)
        {
            owner.showToast("\u540D\u79F0\u6216\u7F51\u5740\u4E0D\u80FD\u4E3A\u7A7A");
        } else
        {
            if(!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url))
            {
                owner.showToast(owner.getString(R.string.invalidate_url));
            } else
            {
                // The Bookmark object is changed in place before the database update, and set back
                // if the update fails.
                String oldName = bookmark.getWebName();
                String oldUrl = bookmark.getUrl();
                bookmark.setWebName(name);
                bookmark.setUrl(url);
                BookmarkDao bookmarkdb = new BookmarkDao(owner.dbHelper);
                if(bookmarkdb.update(bookmark))
                {
                    // notifyDataSetChanged redraws the list so the edited values appear.
                    owner.adapter.notifyDataSetChanged();
                    owner.showToast("\u4FEE\u6539\u6210\u529F");
                } else
                {
                    bookmark.setWebName(oldName);
                    bookmark.setUrl(oldUrl);
                    owner.showToast("\u4FEE\u6539\u5931\u8D25");
                }
                // The dialog closes after any database attempt, whether it succeeded or failed.
                dialog.dismiss();
            }
        }
    }
}
