/*
 * Hands the tapped bookmark's URL back to the activity that started the bookmark manager, then
 * closes the manager.
 */
package com.veltafen.sklr.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.model.Bookmark;

/**
 * The click position indexes owner.bookmarks directly.
 */
final class BookmarkItemClickListener implements AdapterView.OnItemClickListener {

    final BookmarkMgrActivity owner;

    BookmarkItemClickListener(BookmarkMgrActivity bookmarkmgractivity)
    {
        super();
        owner = bookmarkmgractivity;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        Bookmark bookmark = (Bookmark) owner.bookmarks.get(position);
        Intent intent = new Intent();
        intent.putExtra("loadUrl", bookmark.getUrl());
        // -1 is the value of Activity.RESULT_OK; the caller reads the URL from the "loadUrl"
        // extra, the same key WebHistoryActivity uses.
        owner.setResult(-1, intent);
        owner.finish();
        owner.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}
