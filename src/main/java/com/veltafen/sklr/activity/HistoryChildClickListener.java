/*
 * Opens a history record when a child row is tapped: the record is looked up in the owner's
 * grouped lists, and returnWithUrl sends its URL back and finishes the activity.
 */
package com.veltafen.sklr.activity;

import android.view.View;
import android.widget.ExpandableListView;

import com.veltafen.sklr.model.WebHistory;

import java.util.ArrayList;

/**
 * groupPosition and childPosition index groupedRecords.
 */
final class HistoryChildClickListener implements android.widget.ExpandableListView.OnChildClickListener {

    final WebHistoryActivity owner;

    HistoryChildClickListener(WebHistoryActivity webhistoryactivity)
    {
        super();
        owner = webhistoryactivity;
    }

    public final boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id)
    {
        ArrayList group = (ArrayList) owner.groupedRecords.get(groupPosition);
        WebHistory webhistory = (WebHistory) group.get(childPosition);
        owner.returnWithUrl(webhistory);
        // false tells the ExpandableListView the click was not consumed; the activity is already
        // finishing at this point.
        return false;
    }
}
