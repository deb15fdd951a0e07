/*
 * Handles the history screen's title-bar buttons: back returns result 0 (the RESULT_CANCELED
 * value) with no URL, and the clear button wipes the stored history and empties the shown groups.
 */
package com.veltafen.sklr.activity;

import android.view.View;

import com.veltafen.bqjh.guide.R;

import java.util.ArrayList;
import java.util.Iterator;

final class HistoryClickListener implements View.OnClickListener {

    final WebHistoryActivity owner;

    HistoryClickListener(WebHistoryActivity webhistoryactivity)
    {
        super();
        owner = webhistoryactivity;
    }

    public final void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.btnBack_comm_title_back:
                owner.setResult(0);
                owner.finish();
                break;
            case R.id.btnComm_comm_title_back:
                // 清除所有的历史记录
                owner.historyDb.clearAll();
                owner.showToast("清除成功");
                ArrayList arraylist;
                // Each group list is cleared in place, not removed, so groupedRecords keeps one
                // entry per day label for the adapter.
                for(Iterator iterator = owner.groupedRecords.iterator(); iterator.hasNext(); arraylist.clear()) {
                    arraylist = (ArrayList) iterator.next();
                }
                owner.historyAdapter.notifyDataSetChanged();
                break;
        }
    }
}
