/*
 * Lists the stored bookmarks and lets the user delete or edit each one from a long-press context
 * menu. onCreate loads every bookmark through BookmarkDao into the bookmarks list, and
 * BookmarkAdapter is built on that same list. The two context-menu callbacks use the long-pressed
 * row's adapter position directly as an index into that list. A delete removes the database row
 * first and changes the list and adapter only when the DAO reports success. An edit opens a dialog
 * whose own layout buttons are wired to BookmarkEditSaveListener and DialogDismissListener.
 */
package com.veltafen.sklr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.adapter.BookmarkAdapter;
import com.veltafen.sklr.dao.BookmarkDao;
import com.veltafen.sklr.model.Bookmark;
import com.veltafen.sklr.util.CrashHandler;
import com.veltafen.sklr.util.DatabaseHelper;

import java.util.ArrayList;

/**
 * 书签管理界面
 */
public class BookmarkMgrActivity extends Activity {

	// 书签集合
	final ArrayList bookmarks = new ArrayList();
	private ListView listView;

	// 列表适配器
	BookmarkAdapter adapter;

	/**
	 * Created once in onCreate and shared by every BookmarkDao this activity builds, including the
	 * one that handles deletes from the context menu.
	 */
	DatabaseHelper dbHelper;

	// 返回按钮
	private final View.OnClickListener backClickListener = new BookmarkBackClickListener(
			this);

	// 列表项点击监听器的触发事件
	private final AdapterView.OnItemClickListener itemClickListener = new BookmarkItemClickListener(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmarkmgr);

		// 注册CrashHandler全局异常捕获器
		CrashHandler.getInstance().init(this);

		// 初始化数据库连接
		dbHelper = new DatabaseHelper(this);

		BookmarkDao dao = new BookmarkDao(dbHelper);

		// The list is filled before the adapter is built, so the first layout already shows every
		// row; an empty result just leaves the list empty.
		bookmarks.addAll(dao.getAll());

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle_comm_title_back);
		tvTitle.setText(getResources().getString(R.string.bookmark_manager));

		// 查找显示书签记录的组件listView
		listView = (ListView) findViewById(R.id.lvShow_bookmarkmgr);

		// 创建书签列表适配器对象，并绑定到listView上
		adapter = new BookmarkAdapter(this, bookmarks);
		listView.setAdapter(adapter);

		// 绑定返回按钮的监听器及逻辑
		findViewById(R.id.btnBack_comm_title_back).setOnClickListener(
				backClickListener);
		// 绑定书签在列表项点击时的响应逻辑
		listView.setOnItemClickListener(itemClickListener);

		// 注册上下文菜单
		registerForContextMenu(listView);
	}

	/**
	 * 创建上下文菜单
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo menuInf = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu-info position is used directly as an index into bookmarks, which relies on the
		// adapter showing this list in the same order.
		Bookmark b = (Bookmark) bookmarks.get(menuInf.position);
		menu.setHeaderTitle(b.getWebName());
		// The item ids 1 and 2 are the values matched in the switch of onContextItemSelected, so
		// changing an id here means changing its case there too.
		menu.add(Menu.NONE, 1, Menu.NONE, "删除书签");
		menu.add(Menu.NONE, 2, Menu.NONE, "编辑书签");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * 上下文菜单项点击响应逻辑
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInf = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The position is read again here because the bookmark picked in onCreateContextMenu is
		// not kept between the two callbacks.
		Bookmark bm = (Bookmark) bookmarks.get(menuInf.position);
		// 菜单项的响应逻辑
		switch (item.getItemId()) {
		case 1:
			// 删除书签
			BookmarkDao bDao = new BookmarkDao(dbHelper);
			// 根据书签记录的ID值从数据库中删除记录
			boolean bFlag = bDao.deleteById(bm.getBookmarkId());
			// A failed delete leaves both the in-memory list and the displayed row unchanged, so
			// list and database stay in agreement.
			if (bFlag) {
				showToast("删除成功");
				// 从集合中删除记录
				bookmarks.remove(bm);
				// 通知列表数据适配器
				adapter.notifyDataSetChanged();
			} else {
				showToast("删除失败");
			}
			break;
		case 2:
			// 获得构造器
			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
			// 设置对话框的标题
			dlgBuilder.setTitle("编辑书签");
			// 加载布局视图
			View view = View.inflate(this, R.layout.dlg_bookmark, null);
			final EditText etWebName = (EditText) view
					.findViewById(R.id.editWebname_dlg_bookmark);
			final EditText etUrl = (EditText) view
					.findViewById(R.id.editUrl_dlg_bookmark);
			final Button btnConfirm = (Button) view
					.findViewById(R.id.btnConfirm_dlg_bookmark);
			final Button btnCancel = (Button) view
					.findViewById(R.id.btnCancel_dlg_bookmark);

			// 显示当前站点名称和站点URL地址
			etWebName.setText(bm.getWebName());
			etUrl.setText(bm.getUrl());

			// 设置对话框的内容区域显示的视图
			dlgBuilder.setView(view);

			// 创建对话框
			final AlertDialog aDialog = dlgBuilder.create();
			// The listener gets both edit fields, the bookmark and the dialog, so it can read the
			// new name and URL and close the dialog itself; the dialog has no built-in buttons,
			// only those from dlg_bookmark.
			BookmarkEditSaveListener editBmListener = new BookmarkEditSaveListener(
					this, etWebName, etUrl, bm, aDialog);
			btnConfirm.setOnClickListener(editBmListener);
			btnCancel.setOnClickListener(new DialogDismissListener(this, aDialog));

			// 显示对话框
			aDialog.show();

			break;
		default:
			break;
		}
		// Both handled cases still return the superclass result rather than true.
		return super.onContextItemSelected(item);
	}

	/**
	 * 以Toast显示提示信息
	 * 
	 * @param msg
	 */
	final void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 页面resume，百度统计
		com.baidu.mobstat.StatService.onResume(this);

	}

	@Override
	protected void onPause() {
		// 页面pause，百度统计
		com.baidu.mobstat.StatService.onPause(this);
		// The analytics pause call is made before the superclass call, the reverse of the order
		// used in onResume.
		super.onPause();
	}

}
