/*
 * Tests the list screens reached from the lists menu. voters() seeds six voters, and open() taps a
 * menu row and builds ListByActivity from the intent the menu started. load() waits for the search
 * to finish and lays out the list so its row views exist. rows() then renders each row as
 * "value=count|". Each list is filtered by typed text, and tapping its first row opens
 * SearchVoterActivity, whose title is checked. Long press deletes the voters of a village or a
 * part, and the English mode set from the home grid lists and deletes by the English column.
 */
package com.valdenia.election.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdenia.election.AppTestSupport;
import com.valdenia.election.MainActivity;
import com.valdenia.election.searchvoter.SearchVoterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import nashik.uddhav.nimse.R;

@RunWith(RobolectricTestRunner.class)
public class ListByActivityTest {

	/** Lists menu row, text typed, rows left "value=count|"; a tap on the first opens its voters. */
	@Test
	public void eachListCountsFiltersAndOpensTheSearchOfARow() {
		voters();
		// Each entry gives a menu position, the text typed and the rows expected. For example,
		// surname with "P" gives Patil 3 (voters 1, 2 and 4) and Pawar 1. Non gives the five
		// voters not marked Voted, and castid 1 and 2 count 3 and 1.
		String[][] lists = { { "0", "Shiv", "म-Shivaji Nagar=3|" }, { "1", "3", "म-Shivaji Nagar ( 3 ) =1|" },
				{ "2", "Lane 1", "म-Lane 1=2|" }, { "3", "P", "म-Patil=3|म-Pawar=1|" },
				{ "4", "Gangapur", "103 गंगापूरमहानगरपालिका शाळा गंगापूर=1|104 गंगापूरसमाज मंदिर गंगापूर=2|" },
				{ "5", "re", "समर्थक=3|विरोधक=1|" }, { "10", "Non", "Non_Voted=5|" },
				{ "11", "Ma", "1:मराठा=3|2:माळी=1|" } };
		for (String[] list : lists) {
			ListByActivity screen = open(Integer.parseInt(list[0]));
			((EditText) screen.findViewById(R.id.searchString)).setText(list[1]);
			ListView rows = load(screen);
			assertEquals(list[2], rows(rows));
			// The row view comes from the adapter, so its count text can be compared with the
			// title the search screen shows.
			View first = rows.getAdapter().getView(0, null, rows);
			rows.performItemClick(first, 0, 0);
			Intent search = shadowOf(screen).getNextStartedActivity();
			final SearchVoterActivity voters = Robolectric.buildActivity(SearchVoterActivity.class, search).setup().get();
			// The search screen fills its title after loading, so the test waits for the "एकूण : n
			// , ..." form.
			AppTestSupport.waitFor(() -> title(voters).matches("एकूण : \\d+ , .*"));
			// The title is the tapped row's count text, then " , ", then the listType extra the
			// list put in the intent.
			assertEquals(((TextView) first.findViewById(R.id.listByCount)).getText() + " , "
					+ search.getStringExtra("listType"), title(voters));
		}
	}

	@Test
	public void longPressDeletesAVillageOrAPartOnly() {
		voters();
		ListView village = load(open(0));
		// Deleting the first village row removes the three गंगापूर voters (3, 5 and 6) and leaves
		// Shivaji Nagar with 3.
		delete(village, 0);
		AppTestSupport.waitFor(() -> village.getCount() == 1);
		assertEquals("म-Shivaji Nagar=3|", rows(village));
		ListView part = load(open(1));
		// Deleting the first part row removes its two voters, so one voter is left in the table.
		delete(part, 0);
		AppTestSupport.waitFor(() -> part.getCount() == 1);
		assertEquals("म-Shivaji Nagar ( 3 ) =1|", rows(part));
		assertEquals(1, DatabaseUtils.queryNumEntries(AppTestSupport.db(), "voters"));

		ListView surname = load(open(3));
		// Surname rows have no long-press menu, so performLongClick returns false.
		assertFalse(surname.getChildAt(0).performLongClick());
	}

	@Test
	public void englishModeListsAndDeletesByTheEnglishColumn() {
		voters();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.homeGridView);
		// Grid item 4 of the home screen switches the lists to English mode.
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		ListView village = load(open(0));
		// The English village names are listed with the "Total : " prefix removed. Both villages
		// have three voters.
		assertEquals("Gangapur=3|Shivaji Nagar=3|", rows(village).replace("Total : ", ""));
		delete(village, 1);
		AppTestSupport.waitFor(() -> village.getCount() == 1);
		// Deleting Shivaji Nagar, row 1, leaves the three voters of Gangapur.
		assertEquals(3, DatabaseUtils.queryNumEntries(AppTestSupport.db(), "voters"));
	}

	/**
	 * Seeds six voters; the pairs after the gender set columns. Voters 1, 2 and 4 are green Patils
	 * of caste 1, and voter 3 is red of caste 2. Only voter 1 is marked Voted.
	 */
	public static void voters() {
		SQLiteDatabase db = AppTestSupport.db();
		AppTestSupport.voter(db, 1, 1, 1, "Patil", "Ram", "Shyam", "M", "color", "green", "castid", 1, "voted", "Voted");
		AppTestSupport.voter(db, 2, 1, 2, "Patil", "Sita", "Ram", "F", "color", "green", "castid", 1);
		AppTestSupport.voter(db, 3, 2, 1, "Pawar", "Gita", "Hari", "F", "color", "red", "castid", 2);
		AppTestSupport.voter(db, 4, 3, 1, "Patil", "Om", "Hari", "M", "color", "green", "castid", 1);
		AppTestSupport.voter(db, 5, 4, 1, "Shinde", "Raj", "Ravi", "M");
		AppTestSupport.voter(db, 6, 4, 2, "Shinde", "Jay", "Raj", "M");
	}

	/** Taps row position of the lists menu (opened from the home screen) and opens its list. */
	private static ListByActivity open(int position) {
		Robolectric.buildActivity(MainActivity.class).setup();
		ListsTypesActivity menu = Robolectric.buildActivity(ListsTypesActivity.class).setup().get();
		ListView types = (ListView) menu.findViewById(R.id.listsListView);
		// The row's own view is passed, so the menu's click listener receives the view that was
		// tapped.
		types.performItemClick(types.getAdapter().getView(position, null, types), position, position);
		return Robolectric.buildActivity(ListByActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	private static ListView load(final ListByActivity screen) {
		// The list is read only after the screen hides its search progress.
		AppTestSupport.waitFor(() -> screen.findViewById(R.id.searchProgress).getVisibility() == View.GONE);
		ListView rows = (ListView) screen.findViewById(R.id.listByListView);
		// A ListView has no child views until it is laid out. getChildAt, used for long presses,
		// needs this 480 by 800 layout.
		rows.layout(0, 0, 480, 800);
		return rows;
	}

	/**
	 * Builds a fresh view per position from the adapter, so rows off screen are included and the
	 * "एकूण : " prefix is stripped from the count.
	 */
	private static String rows(ListView rows) {
		String all = "";
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			all += ((TextView) row.findViewById(R.id.listByValue)).getText() + "="
					+ ((TextView) row.findViewById(R.id.listByCount)).getText().toString().replace("एकूण : ", "") + "|";
		}
		return all;
	}

	/**
	 * Reads the title from the custom view of the search screen's action bar.
	 */
	private static String title(SearchVoterActivity screen) {
		return ((TextView) screen.getSupportActionBar().getCustomView().findViewById(R.id.titleview)).getText()
				.toString();
	}

	/**
	 * Long-presses a row, checks that the first menu entry is Delete, taps it, then confirms with
	 * the dialog's positive button.
	 */
	private static void delete(ListView rows, int position) {
		rows.getChildAt(position).performLongClick();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("Delete", menu.getItemAtPosition(0).toString());
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
