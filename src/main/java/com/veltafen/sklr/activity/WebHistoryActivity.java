/*
 * Shows browsing history split into four time groups and lets the user reopen or delete it.
 * onCreate runs four HistoryDao queries on visitTime (today, yesterday, last month, older) and
 * adds the results to groupedRecords in that order, matching dayLabels. The listeners and context
 * menu handlers read or edit these same lists and then notify historyAdapter, so the data and the
 * screen stay in step. Picking a record finishes the activity with its URL in the "loadUrl" extra.
 */
package com.veltafen.sklr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.veltafen.app.utils.TimeUtils;
import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.adapter.WebHistoryAdapter;
import com.veltafen.sklr.dao.HistoryDao;
import com.veltafen.sklr.model.WebHistory;
import com.veltafen.sklr.util.CrashHandler;
import com.veltafen.sklr.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class WebHistoryActivity extends Activity {
    /**
     * Package-private so HistoryClickListener can refresh the list after clearing.
     */
    WebHistoryAdapter historyAdapter;
    HistoryDao historyDb;

    private Button clearAllButton;// 清除所有
    /**
     * These item ids are added in onCreateContextMenu and matched again in onContextItemSelected.
     */
    private final int MENU_DELETE_GROUP = 1; // 删除组的常量
    private final int MENU_DELETE_RECORD = 2; // 删除子项的常量
    private final int MENU_OPEN_PAGE = 3; // 打开历史的常量
    private ExpandableListView historyList; // 显示数据的组件
    /**
     * Index i labels groupedRecords entry i in the adapter.
     */
    private final String[] dayLabels = new String[] {"今天", "昨天", "上月", "往前"}; // 历史记录分组标签

    /**
     * Holds four ArrayLists of WebHistory in dayLabels order; listeners index it by group
     * position, so entries are emptied rather than removed.
     */
    final ArrayList groupedRecords = new ArrayList(); // 存放分组数据

    private final View.OnClickListener buttonClickListener = new
            HistoryClickListener(this);
    private final ExpandableListView.OnChildClickListener childClickListener =
            new HistoryChildClickListener(this);

    /**
     * Used by both a child-row tap and the open-page menu item; the result code is RESULT_OK and
     * the URL travels in the "loadUrl" extra.
     */
    void returnWithUrl(WebHistory selected) {
        final Intent data = new Intent();
        data.putExtra("loadUrl", selected.getUrl());
        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    // 右键菜单的响应
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ExpandableListView.ExpandableListContextMenuInfo itemInfo = (ExpandableListView.ExpandableListContextMenuInfo) item
                .getMenuInfo();
        // 获取组位置和子位置
        int groupPos = ExpandableListView.getPackedPositionGroup(itemInfo.packedPosition);
        // For a group row the packed position carries no child, and this value is -1; it is used
        // only by the two child menu items.
        int childPos = ExpandableListView.getPackedPositionChild(itemInfo.packedPosition);
        switch (item.getItemId()) {
            case MENU_DELETE_GROUP: {// 删除一组的历史记录
                ArrayList group = (ArrayList) groupedRecords
                        .get(groupPos);
                // An empty group is reported and skipped before any delete is sent to the
                // database.
                if (group.size() == 0) {
                    showToast("该组没有历史记录");
                    break;
                }
                // The in-memory group is cleared only when the database reports deleted rows, so a
                // failed delete leaves the list as it was shown.
                if (this.historyDb.deleteByIds(group) > 0) {
                    ((ArrayList) groupedRecords.get(groupPos)).clear();
                    this.historyAdapter.notifyDataSetChanged();
                    showToast("删除成功");
                } else
                    showToast("删除失败");
            }
            break;
            case MENU_DELETE_RECORD: {// 删除子项
                ArrayList group = (ArrayList) groupedRecords
                        .get(groupPos);
                WebHistory selected = (WebHistory) group.get(childPos);
                if (this.historyDb.deleteById(selected.getHistoryId()) > 0) {
                    ((ArrayList) groupedRecords.get(groupPos)).remove(childPos);
                    this.historyAdapter.notifyDataSetChanged();
                    showToast("删除成功");
                } else
                    showToast("删除失败");
            }
            break;
            case MENU_OPEN_PAGE: { // 打开历史记录
                ArrayList group = (ArrayList) groupedRecords
                        .get(groupPos);
                returnWithUrl((WebHistory) group.get(childPos));
            }
        }

        return super.onContextItemSelected(item);
    }

    // 创建右键菜单
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds because historyList is the only view registered for a context menu, in
        // onCreate.
        long packedPosition = ((ExpandableListView.ExpandableListContextMenuInfo) menuInfo).packedPosition;
        int type = ExpandableListView.getPackedPositionType(packedPosition);
        menu.setHeaderTitle("管理");

        // Group rows offer only group deletion; child rows offer record deletion and opening the
        // page.
        if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP)
            menu.add(0, MENU_DELETE_GROUP, 0, "删除该组记录");
        else if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            menu.add(0, MENU_DELETE_RECORD, 0, "删除记录");
            menu.add(0, MENU_OPEN_PAGE, 0, "打开网页");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webhistory);
        CrashHandler.getInstance().init(this);
        // 创建sqlite的数据源
        this.historyDb = new HistoryDao(new DatabaseHelper(this));

        /*
         * 分组的算法
         *   1：当天  2：昨天
         * 3：上月   4：往前
         */
        Calendar c = Calendar.getInstance();
        // 清空小时
        c.set(Calendar.HOUR_OF_DAY, 0);
        // 清空一小时60分钟
        c.set(Calendar.MINUTE, 0);
        // 清空一分钟60秒
        c.set(Calendar.SECOND, 0);
        // 清空一秒中1000毫秒
        c.set(Calendar.MILLISECOND, 0);
        // Example: at 14:30 today, c now holds today's 00:00:00.000, so this fragment selects
        // visits from midnight on, newest first.
        String selSql = " and visitTime>=" + c.getTimeInMillis()
                + " order by visitTime DESC";

        this.groupedRecords.add(this.historyDb.queryWhere(selSql));
        // 昨天
        selSql = " order by visitTime DESC";
        // today keeps that midnight before c moves back a day, which gives the range [yesterday
        // 00:00, today 00:00); the order clause set just above is appended to it.
        long today = c.getTimeInMillis();
        // 往前推一天
        c.add(Calendar.DAY_OF_MONTH, -1);
        // 查找出昨日的时段
        selSql = " and visitTime>=" + c.getTimeInMillis()
                + " and visitTime<" + today + selSql;
        // 加入昨日的历史记录
        this.groupedRecords.add(this.historyDb.queryWhere(selSql));
        // 上月

        selSql = " and visitTime >= " + TimeUtils.getLastMonthStart().getTime();
        // A new Calendar is taken because c was moved back a day; setting day 1 at midnight and
        // then subtracting 1 ms gives the last millisecond of the previous month.
        c = Calendar.getInstance();
        // 设置到这个月第一天
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // 往前推一毫秒至上个月最后一刻
        c.add(Calendar.MILLISECOND, -1);
        // The lower bound comes from TimeUtils.getLastMonthStart, and the upper bound is that last
        // millisecond.
        selSql = selSql + " and visitTime<" + c.getTime().getTime() + " order by visitTime DESC";
        this.groupedRecords.add(this.historyDb.queryWhere(selSql));

        // 往前
        selSql = " and visitTime <" + TimeUtils.getLastMonthStart().getTime() + " order by visitTime DESC";
        // Older entries are those before the getLastMonthStart value; this fourth add completes
        // the four groups that dayLabels expects.
        this.groupedRecords.add(this.historyDb.queryWhere(selSql));
        TextView titleView = (TextView) findViewById(R.id.tvTitle_comm_title_back);
        titleView.setText(getResources().getString(R.string.web_history));
        this.historyList = (ExpandableListView) findViewById(R.id.elvShow_webhistory);
        // 新建适配器
        this.historyAdapter = new WebHistoryAdapter(this, dayLabels,
                groupedRecords);
        this.historyList.setAdapter(this.historyAdapter);
        this.clearAllButton = ((Button) findViewById(R.id.btnComm_comm_title_back));
        this.clearAllButton.setText("清除所有");
        this.historyList.expandGroup(0);
        // btnSecond finds the same view as clearAllButton by the same id, so both lines configure
        // one button.
        Button btnSecond = (Button) findViewById(R.id.btnComm_comm_title_back);
        btnSecond.setVisibility(View.VISIBLE);
        btnSecond.setOnClickListener(this.buttonClickListener);
        findViewById(R.id.btnBack_comm_title_back).setOnClickListener(this.buttonClickListener);
        // Without this registration a long press would not call onCreateContextMenu.
        registerForContextMenu(this.historyList);
        this.historyList.setOnChildClickListener(this.childClickListener);
        this.clearAllButton.setOnClickListener(this.buttonClickListener);
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }



}
