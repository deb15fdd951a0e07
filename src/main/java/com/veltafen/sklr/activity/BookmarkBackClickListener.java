/*
 * Closes the bookmark manager when the title-bar back button is clicked, playing the
 * right_in/left_out animation; clicks from any other view are ignored.
 */
package com.veltafen.sklr.activity;

import android.view.View;

import com.veltafen.bqjh.guide.R;

final class BookmarkBackClickListener implements View.OnClickListener {

    final BookmarkMgrActivity owner;

    BookmarkBackClickListener(BookmarkMgrActivity bookmarkmgractivity)
    {
        super();
        owner = bookmarkmgractivity;
    }

    public final void onClick(View view)
    {
        switch(view.getId())
        {
            default:
                return;

            case R.id.btnBack_comm_title_back:
                owner.finish();
                // overridePendingTransition has to follow finish directly to apply to this close.
                owner.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                return;
        }
    }
}
