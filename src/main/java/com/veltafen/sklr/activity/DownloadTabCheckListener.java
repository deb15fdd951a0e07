/*
 * Switches the download manager's ViewPager when a tab radio button is checked: the task tab
 * selects page 0 and the history tab selects page 1.
 */
package com.veltafen.sklr.activity;

import android.widget.RadioGroup;

import com.veltafen.bqjh.guide.R;

final class DownloadTabCheckListener implements RadioGroup.OnCheckedChangeListener {

    final DownloadMgrActivity owner;

    DownloadTabCheckListener(DownloadMgrActivity downloadmgractivity)
    {
        super();
        owner = downloadmgractivity;
    }

    public final void onCheckedChanged(RadioGroup group, int checkedId)
    {
        switch(checkedId)
        {
            // Any other checked id, including -1 when the group is cleared, leaves the pager
            // unchanged.
            default:
                return;

            case R.id.rbTask_downloadmgr:
                owner.viewPager.setCurrentItem(0);
                return;

            case R.id.rbHist_downloadmgr:
                owner.viewPager.setCurrentItem(1);
                return;
        }
    }
}
