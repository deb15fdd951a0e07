/*
 * Closes the download manager when the title-bar back button is clicked; clicks from other views
 * are ignored.
 */
package com.veltafen.sklr.activity;

import android.view.View;

import com.veltafen.bqjh.guide.R;

final class DownloadBackClickListener implements View.OnClickListener {

    final DownloadMgrActivity owner;

    DownloadBackClickListener(DownloadMgrActivity downloadmgractivity)
    {
        super();
        owner = downloadmgractivity;
    }

    public final void onClick(View view)
    {
        switch(view.getId())
        {
            default:
                return;

            case R.id.btnBack_comm_title_back:
                owner.finish();
                // The left_in/right_out pair here is the reverse of the right_in/left_out pair the
                // bookmark and history screens use when closing.
                owner.overridePendingTransition(R.anim.left_in, R.anim.right_out);
                return;
        }
    }
}
