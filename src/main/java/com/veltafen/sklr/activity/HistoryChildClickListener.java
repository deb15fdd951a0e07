package com.veltafen.sklr.activity;

import android.view.View;
import android.widget.ExpandableListView;

import com.veltafen.sklr.model.WebHistory;

import java.util.ArrayList;

/**
 * i is the group index and j the child index into groupedRecords.
 */
final class HistoryChildClickListener implements android.widget.ExpandableListView.OnChildClickListener {

    final WebHistoryActivity owner;

    HistoryChildClickListener(WebHistoryActivity webhistoryactivity)
    {
        super();
        owner = webhistoryactivity;
    }

    public final boolean onChildClick(ExpandableListView expandablelistview, View view, int i, int j, long l)
    {
        ArrayList arraylist = (ArrayList) owner.groupedRecords.get(i);
        WebHistory webhistory = (WebHistory) arraylist.get(j);
        owner.returnWithUrl(webhistory);
        // The activity is already finishing through returnWithUrl, so the return value has no
        // visible effect here.
        return false;
    }
}
