/*
 * Exercises the bookmark and browsing-history features end to end: through MainActivity's popup
 * menu, through the BookmarkMgrActivity and WebHistoryActivity screens, and directly through
 * BookmarkDao and HistoryDao. A test starts the app with AppStart.start, opens a menu cell, and
 * takes the newest dialog or the next started activity from Robolectric's shadows. It then acts on
 * that screen's views and reads the database back through a new DatabaseHelper. A child screen's
 * result is handed back to MainActivity with receiveResult, so the WebView's last loaded URL shows
 * what was chosen. dayStart and monthStart compute local midnight boundaries, which lets history
 * rows be placed just inside or just outside each group.
 */
package com.veltafen.sklr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.activity.BookmarkMgrActivity;
import com.veltafen.sklr.activity.MainActivity;
import com.veltafen.sklr.activity.WebHistoryActivity;
import com.veltafen.sklr.dao.BookmarkDao;
import com.veltafen.sklr.dao.HistoryDao;
import com.veltafen.sklr.model.Bookmark;
import com.veltafen.sklr.model.WebHistory;
import com.veltafen.sklr.util.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/** Bookmarks and history, driven from the browser's popup menu (cells 0, 1, 2). */
@RunWith(RobolectricTestRunner.class)
public class BookmarkHistoryTest {

	/**
	 * Base URL of the three seeded bookmarks checked in
	 * freshDatabaseHoldsTheThreeSeedBookmarksNewestFirst; every bookmark and visit URL in these
	 * tests is built on it.
	 */
	private static final String PAGE = "http://www.gamesite.example/";

	@Test
	public void addBookmarkSavesOnConfirmAndNotOnCancel() throws Exception {
		MainActivity main = AppStart.start();
		WebView web = (WebView) main.findViewById(R.id.webMain_fragment_center_content);
		web.loadUrl(PAGE + "news/");
		AppStart.menuCell(main, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The add dialog arrives prefilled with the current page's title and URL.
		assertEquals(web.getTitle(), text(dialog, R.id.editWebname_dlg_bookmark));
		assertEquals(PAGE + "news/", text(dialog, R.id.editUrl_dlg_bookmark));
		dialog.findViewById(R.id.btnCancel_dlg_bookmark).performClick();
		assertFalse(dialog.isShowing());
		// Three is the seed count, so Cancel closed the dialog without storing anything.
		assertEquals(3, bookmarks(main).size());

		AppStart.menuCell(main, 0);
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editWebname_dlg_bookmark)).setText("News");
		dialog.findViewById(R.id.btnConfirm_dlg_bookmark).performClick();
		assertFalse(dialog.isShowing());
		// Bookmarks are read newest first, so the one just confirmed is at index 0.
		Bookmark saved = (Bookmark) bookmarks(main).get(0);
		assertEquals("News", saved.getWebName());
		assertEquals(PAGE + "news/", saved.getUrl());
	}

	@Test
	public void bookmarkManagerListsEditsDeletesAndOpens() throws Exception {
		MainActivity main = AppStart.start();
		// Inserted after the three seeds, so the manager lists four rows with this one first.
		new BookmarkDao(new DatabaseHelper(main)).insert(new Bookmark("Mine", PAGE + "mine/"));
		AppStart.menuCell(main, 1);
		// The intent is kept so the manager's result can later be delivered back to MainActivity
		// under the same request.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		BookmarkMgrActivity mgr = Robolectric.buildActivity(BookmarkMgrActivity.class, started.intent)
				.setup().get();
		ListView list = (ListView) mgr.findViewById(R.id.lvShow_bookmarkmgr);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Mine", ((Bookmark) list.getAdapter().getItem(0)).getWebName());

		// Row 0 is "Mine"; the edit entry opens the same dialog, and Confirm writes the new name
		// to the database.
		contextItem(list.getChildAt(0), "编辑书签");
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.editWebname_dlg_bookmark)).setText("Mine 2");
		edit.findViewById(R.id.btnConfirm_dlg_bookmark).performClick();
		assertFalse(edit.isShowing());
		assertEquals("Mine 2", ((Bookmark) bookmarks(main).get(0)).getWebName());

		// Row 1 is now the newest seed; deleting it drops both the database and the adapter to
		// three, which shows the list is refreshed.
		contextItem(list.getChildAt(1), "删除书签");
		assertEquals(3, bookmarks(main).size());
		assertEquals(3, list.getAdapter().getCount());

		// A plain click finishes the manager with a result; receiveResult passes it to
		// MainActivity, which loads the bookmark's URL.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(mgr.isFinishing());
		shadowOf(main).receiveResult(started.intent, shadowOf(mgr).getResultCode(),
				shadowOf(mgr).getResultIntent());
		WebView web = (WebView) main.findViewById(R.id.webMain_fragment_center_content);
		assertEquals(PAGE + "mine/", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void bookmarkManagerBackButtonReturns() throws Exception {
		MainActivity main = AppStart.start();
		AppStart.menuCell(main, 1);
		BookmarkMgrActivity mgr = Robolectric.buildActivity(BookmarkMgrActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		mgr.findViewById(R.id.btnBack_comm_title_back).performClick();
		assertTrue(mgr.isFinishing());
	}

	@Test
	public void finishedPagesAreRecordedOncePerDay() throws Exception {
		MainActivity main = AppStart.start();
		WebView web = (WebView) main.findViewById(R.id.webMain_fragment_center_content);
		// Taken before the callbacks so the stored visit time can be bounded on both sides.
		long before = System.currentTimeMillis();
		// The same URL finishing twice on one day keeps a single row, and a second URL adds one,
		// so two rows result.
		shadowOf(web).getWebViewClient().onPageFinished(web, PAGE + "a/");
		shadowOf(web).getWebViewClient().onPageFinished(web, PAGE + "a/");
		shadowOf(web).getWebViewClient().onPageFinished(web, PAGE + "b/");
		ArrayList rows = new HistoryDao(new DatabaseHelper(main)).queryWhere(" order by _id");
		assertEquals(2, rows.size());
		WebHistory first = (WebHistory) rows.get(0);
		assertEquals(PAGE + "a/", first.getUrl());
		// The lower bound allows the stored time to sit up to one second before the test began.
		assertTrue(first.getVisitTime().getTime() >= before - 1000);
		assertTrue(first.getVisitTime().getTime() <= System.currentTimeMillis());
	}

	@Test
	public void historyScreenGroupsOpensDeletesAndClears() throws Exception {
		MainActivity main = AppStart.start();
		HistoryDao dao = new HistoryDao(new DatabaseHelper(main));
		// Time 0 in visit means now, so this row lands in today's group.
		visit(dao, "today", 0);
		visit(dao, "yesterday", dayStart(-1) + 1000);
		visit(dao, "lastMonth", monthStart(-1) + 1000);
		// Three and four months back both fall before the start of last month, so they share the
		// last group.
		visit(dao, "older", monthStart(-3));
		visit(dao, "older2", monthStart(-4));
		AppStart.menuCell(main, 2);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		WebHistoryActivity hist = Robolectric.buildActivity(WebHistoryActivity.class, started.intent)
				.setup().get();
		ExpandableListView elv = (ExpandableListView) hist.findViewById(R.id.elvShow_webhistory);
		// On the 1st of a month yesterday lies in last month too.
		String month = (dayStart(-1) < monthStart(0) ? "[yesterday, " : "[") + "lastMonth] ";
		assertEquals("[today] [yesterday] " + month + "[older, older2]", groups(elv));

		// Child 0 of group 3 is "older"; deleting it leaves only "older2" there.
		contextItem(row(elv, ExpandableListView.getPackedPositionForChild(3, 0)), "删除记录");
		assertEquals("[today] [yesterday] " + month + "[older2]", groups(elv));
		// A long-press on group 1's header removes every row in it; the group itself stays, shown
		// as [].
		contextItem(row(elv, ExpandableListView.getPackedPositionForGroup(1)), "删除该组记录");
		assertEquals("[today] [] " + month + "[older2]", groups(elv));
		// Five visits minus "older" and "yesterday" leaves three rows.
		assertEquals(3, dao.queryWhere("").size());

		// performItemClick needs the flat list position, so the packed position of today's row is
		// converted first.
		elv.performItemClick(row(elv, ExpandableListView.getPackedPositionForChild(0, 0)),
				elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		assertTrue(hist.isFinishing());
		shadowOf(main).receiveResult(started.intent, shadowOf(hist).getResultCode(),
				shadowOf(hist).getResultIntent());
		WebView web = (WebView) main.findViewById(R.id.webMain_fragment_center_content);
		assertEquals(PAGE + "today", shadowOf(web).getLastLoadedUrl());

		// A fresh history screen is built from the same intent, since the first one has finished.
		hist = Robolectric.buildActivity(WebHistoryActivity.class, started.intent).setup().get();
		// This title button clears all history; the four groups stay, each empty.
		hist.findViewById(R.id.btnComm_comm_title_back).performClick();
		assertEquals(0, dao.queryWhere("").size());
		assertEquals("[] [] [] []", groups((ExpandableListView) hist.findViewById(R.id.elvShow_webhistory)));
	}

	// rules the jobs rest on

	@Test
	public void freshDatabaseHoldsTheThreeSeedBookmarksNewestFirst() {
		// A plain Activity is enough as the DatabaseHelper context, and each test starts with a
		// fresh database holding only the seeds.
		ArrayList all = bookmarks(Robolectric.buildActivity(Activity.class).get());
		assertEquals(3, all.size());
		assertEquals(PAGE, ((Bookmark) all.get(0)).getUrl());
		assertEquals(PAGE + "rank/", ((Bookmark) all.get(1)).getUrl());
		assertEquals(PAGE + "kaifu/", ((Bookmark) all.get(2)).getUrl());
	}

	@Test
	public void addDialogRefusesEmptyNameOrNonHttpAddress() throws Exception {
		MainActivity main = AppStart.start();
		AppStart.menuCell(main, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editUrl_dlg_bookmark)).setText("ftp://x.example/");
		dialog.findViewById(R.id.btnConfirm_dlg_bookmark).performClick();
		((EditText) dialog.findViewById(R.id.editWebname_dlg_bookmark)).setText(" ");
		((EditText) dialog.findViewById(R.id.editUrl_dlg_bookmark)).setText(PAGE);
		dialog.findViewById(R.id.btnConfirm_dlg_bookmark).performClick();
		assertTrue(dialog.isShowing());
		assertEquals(3, bookmarks(main).size());
	}

	@Test
	public void aVisitUpdatesTodaysRowOfItsUrlAndAddsOneOnANewDay() {
		HistoryDao dao = new HistoryDao(new DatabaseHelper(RuntimeEnvironment.getApplication()));
		// Yesterday's row for "a" sits five seconds after yesterday's midnight.
		visit(dao, "a", dayStart(-1) + 5000);
		// Today's row for "a" is created at today's midnight.
		visit(dao, "a", dayStart(0));
		WebHistory later = new WebHistory();
		later.setWebName("a again");
		later.setUrl(PAGE + "a");
		later.setVisitTime(new Date(dayStart(0) + 5000));
		// A later visit on the same day updates today's row, taking the new name and time, and
		// adds no third row.
		dao.saveVisit(later);
		ArrayList rows = dao.queryWhere(" order by visitTime");
		assertEquals(2, rows.size());
		// Yesterday's row keeps its time, so only the same day's row is updated.
		assertEquals(dayStart(-1) + 5000, ((WebHistory) rows.get(0)).getVisitTime().getTime());
		assertEquals("a again", ((WebHistory) rows.get(1)).getWebName());
		assertEquals(dayStart(0) + 5000, ((WebHistory) rows.get(1)).getVisitTime().getTime());
	}

	@Test
	public void historyGroupsSplitAtMidnightAndAtTheStartOfLastMonth() {
		HistoryDao dao = new HistoryDao(new DatabaseHelper(RuntimeEnvironment.getApplication()));
		// Each pair straddles a boundary: t0 at today's midnight and y1 one millisecond earlier;
		// y0 at yesterday's midnight; m1 one second before this month's first day and m0 at last
		// month's first day; e1 one millisecond before that.
		visit(dao, "t0", dayStart(0));
		visit(dao, "y1", dayStart(0) - 1);
		visit(dao, "y0", dayStart(-1));
		visit(dao, "m1", monthStart(0) - 1000);
		visit(dao, "m0", monthStart(-1));
		visit(dao, "e1", monthStart(-1) - 1);
		// On the 1st of a month yesterday lies in last month too, and the groups overlap.
		String expected = dayStart(-1) >= monthStart(0) ? "[t0] [y1, y0] [m1, m0] [e1]"
				: "[t0] [y1, m1, y0] [m1, y0, m0] [e1]";
		// Built without an intent; the screen reads its groups straight from the database.
		WebHistoryActivity hist = Robolectric.buildActivity(WebHistoryActivity.class).setup().get();
		assertEquals(expected, groups((ExpandableListView) hist.findViewById(R.id.elvShow_webhistory)));
	}

	@Test
	public void deleteByIdsRemovesOnlyTheGivenRowsTogether() {
		HistoryDao dao = new HistoryDao(new DatabaseHelper(RuntimeEnvironment.getApplication()));
		visit(dao, "a", 0);
		visit(dao, "b", 0);
		visit(dao, "c", 0);
		ArrayList rows = dao.queryWhere(" order by _id");
		rows.remove(1);
		// deleteByIds returns how many rows it removed: two, for "a" and "c".
		assertEquals(2, dao.deleteByIds(rows));
		ArrayList left = dao.queryWhere("");
		assertEquals(1, left.size());
		assertEquals(PAGE + "b", ((WebHistory) left.get(0)).getUrl());
		// The same ids no longer match any row, so nothing is removed and 0 comes back.
		assertEquals(0, dao.deleteByIds(rows));
	}

	// helpers

	/** Long-presses the row and picks the labelled entry of the context menu it shows. */
	private static void contextItem(View row, String label) {
		// performLongClick returns true only if a listener took the press, so a row without a
		// context menu fails here.
		assertTrue(row.performLongClick());
		// The menu is taken from the latest dialog, cast to AlertDialog, whose list holds the
		// entry labels.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Entries are compared by their string form; the first exact match is clicked.
			if (label.equals(String.valueOf(items.getAdapter().getItem(i)))) {
				// Only the position matters to the click, so no view is passed.
				items.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no menu entry " + label);
	}

	/**
	 * Expands every group and lays out the list at a fixed 480 by 2000, so the wanted row exists
	 * as a child view. The flat position minus the first visible position gives the child index.
	 */
	private static View row(ExpandableListView elv, long packed) {
		for (int g = 0; g < elv.getExpandableListAdapter().getGroupCount(); g++) {
			elv.expandGroup(g);
		}
		// Without measure and layout the list has no child views, and getChildAt would return
		// null.
		elv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		elv.layout(0, 0, 480, 2000);
		return elv.getChildAt(elv.getFlatListPosition(packed) - elv.getFirstVisiblePosition());
	}

	/**
	 * Renders each group's child names as an ArrayList string, with a space between groups; for
	 * example, an empty yesterday group gives "[today] [] [lastMonth] [older2]".
	 */
	private static String groups(ExpandableListView elv) {
		ExpandableListAdapter a = elv.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < a.getGroupCount(); g++) {
			ArrayList names = new ArrayList();
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				names.add(((WebHistory) a.getChild(g, c)).getWebName());
			}
			sb.append(g == 0 ? "" : " ").append(names);
		}
		return sb.toString();
	}

	/**
	 * A new DAO on each call reads what the screens have written so far.
	 */
	private static ArrayList bookmarks(Activity a) {
		return new BookmarkDao(new DatabaseHelper(a)).getAll();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Saves a visit to PAGE + name at the given time (0: now). */
	private static void visit(HistoryDao dao, String name, long time) {
		WebHistory h = new WebHistory();
		h.setWebName(name);
		h.setUrl(PAGE + name);
		// 0 means the current time, so no visit can be placed at exactly epoch 0.
		h.setVisitTime(new Date(time == 0 ? System.currentTimeMillis() : time));
		dao.saveVisit(h);
	}

	/**
	 * Local midnight today, moved by the given number of days; for example, -1 gives yesterday at
	 * 00:00. Calendar.add rolls over month and year ends.
	 */
	private static long dayStart(int days) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTimeInMillis();
	}

	/**
	 * Starts from today's midnight, moves to the 1st, then shifts by whole months; for example, -1
	 * gives 00:00 on the first day of last month.
	 */
	private static long monthStart(int months) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dayStart(0));
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, months);
		return c.getTimeInMillis();
	}
}
