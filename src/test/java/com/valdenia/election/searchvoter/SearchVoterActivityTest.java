/*
 * Drives the voter list screen against the seeded voter table and checks it from start to end.
 * Tests open the list from the home grid or from a voter's detail screen. They then wait on the
 * action-bar title until it shows a count, and read the activity's voters field and the rendered
 * rows. VoterDetailActivityTest reuses the helpers here (voters, list, ids, title, pick, colour,
 * text, q), so a change to their waits or parsing affects both classes. Searches, paging and
 * colour or cast changes finish asynchronously, which is why each assertion waits first.
 */
package com.valdenia.election.searchvoter;

import static com.valdenia.election.AppTestSupport.voter;
import static com.valdenia.election.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdenia.election.AppTestSupport;
import com.valdenia.election.BaseActivity;
import com.valdenia.election.MainActivity;
import com.valdenia.election.model.BaseVoterBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import nashik.uddhav.nimse.R;

@RunWith(RobolectricTestRunner.class)
public class SearchVoterActivityTest {

	/**
	 * 260 voters, parts 1 (ids 1-130) and 2; the family of Ram Patil (familyid 7 for him and his
	 * father, his daughter Sita and her son Ganesh) in part 1, his namesake 131 in part 2.
	 */
	@Before
	public void data() {
		voters();
	}

	/**
	 * Runs after every test so that tasks a test started are settled through AppTestSupport before
	 * the next test writes its data.
	 */
	@After
	public void drain() {
		AppTestSupport.drainTasks();
	}

	/**
	 * Ids 1-4 and 131 are seeded by hand and the loop fills in the rest. Part 2 serials restart at
	 * 1, so voter 131 is serial 1 of part 2.
	 */
	static void voters() {
		SQLiteDatabase db = AppTestSupport.db();
		voter(db, 1, 1, 1, "Patil", "Ram", "Shankar", "M", "familyid", 7, "mrut", "ú", "dubar", "ý", "prabhavshali",
				"*", "color", "green", "castid", 2, "mobno", "9822000001", "voted", "Voted");
		voter(db, 2, 1, 2, "Patil", "Shankar", "Vithal", "M", "familyid", 7, "color", "red");
		voter(db, 3, 1, 3, "Patil", "Sita", "Ram", "F");
		voter(db, 4, 1, 4, "Patil", "Ganesh", "Sita", "M");
		voter(db, 131, 2, 1, "Patil", "Ram", "Shankar", "M", "dubar", "ý");
		// Covers ids 5 to 260 but skips 131. Ids up to 130 go to part 1 with serial equal to the
		// id, and later ids go to part 2 with serial id-130, so id 133 is serial 3 of part 2.
		for (int i = 5; i <= 260; i++)
			if (i != 131)
				voter(db, i, i <= 130 ? 1 : 2, i <= 130 ? i : i - 130, "Sur" + i % 9, "Name" + i, "Father" + i % 11, "F");
		// Application information is stored statically on BaseActivity after seeding, so every
		// activity built later in the test sees it.
		BaseActivity.setAppInfo(VoterDao.getApplicationInformation(RuntimeEnvironment.getApplication()));
	}

	/**
	 * Returns the first column of the first row of a query on the test database; tests use it to
	 * check what the screens wrote.
	 */
	static String q(String sql) {
		return DatabaseUtils.stringForQuery(AppTestSupport.db(), sql, null);
	}

	/**
	 * The action bar's custom view is a TextView holding the list type and the count; tests read
	 * both from it.
	 */
	static String title(SearchVoterActivity a) {
		return ((TextView) a.getSupportActionBar().getCustomView()).getText().toString();
	}

	/** The list once its search and count are done. */
	static SearchVoterActivity list(Intent i) {
		SearchVoterActivity a = Robolectric.buildActivity(SearchVoterActivity.class, i).setup().get();
		ids(a);
		return a;
	}

	/** The ids shown once the title has the count. */
	static String ids(final SearchVoterActivity a) {
		// Polls until the title has the form '<text> : <digits> ,...', the point at which the list
		// is treated as loaded; reading voters before that could see a half-filled list.
		waitFor(() -> title(a).matches(".* : \\d+ ,.*"));
		// Joins the ids in list order with commas, so no match yields an empty string, which the
		// 'am' search expects.
		StringBuilder s = new StringBuilder();
		for (BaseVoterBean v : a.voters)
			s.append(s.length() > 0 ? "," : "").append(v.getId());
		return s.toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The colour marker's background must be a ColorDrawable, or the cast fails.
	 */
	static int colour(View row) {
		return ((ColorDrawable) row.findViewById(R.id.color).getBackground()).getColor();
	}

	/**
	 * If the latest dialog's first child is a ViewGroup, item i is taken from that child;
	 * otherwise it is taken from the view itself, so both dialog layouts work.
	 */
	static void pick(int i) {
		ViewGroup v = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((ViewGroup) (v.getChildAt(0) instanceof ViewGroup ? v.getChildAt(0) : v)).getChildAt(i).performClick();
	}

	/**
	 * Taps home grid item 0 and builds the list from the intent that tap started, so the list gets
	 * the same extras it gets in the app.
	 */
	static SearchVoterActivity totalList() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) home.findViewById(R.id.homeGridView)).performItemClick(null, 0, 0);
		return list(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void searchFromHomeShowsPagesTotalAndMarkersAndTapOpensTheDetail() {
		final SearchVoterActivity a = totalList();
		// The title counts all 260 voters while only the first 200 are loaded; the rest come with
		// the next page.
		assertEquals("एकूण : 260 , संपूर्ण यादी", title(a));
		assertEquals(200, a.voters.size());
		ListView lv = (ListView) a.findViewById(R.id.voterListView);
		View row = lv.getChildAt(0);
		// Row 0 is voter 1, whose seeded mrut, dubar and prabhavshali values appear as the three
		// markers after the name and serial text.
		assertEquals("म-Patil म-Ram म-Shankar|म-Shivaji Nagar(1) : 1|ú|ý|*", text(row, R.id.voterName) + "|"
				+ text(row, R.id.srn) + "|" + text(row, R.id.mrut) + "|" + text(row, R.id.dubar) + "|" + text(row, R.id.star));
		// Voter 1 is seeded green and voter 2 red, so each row's marker follows that voter's own
		// color column.
		assertEquals(a.getResources().getColor(R.color.green), colour(row));
		assertEquals(a.getResources().getColor(R.color.red), colour(lv.getChildAt(1)));

		// Scrolling to item 100 loads the next page; with 260 voters it adds 60 rows, ids 201 to
		// 260 in order.
		lv.setSelection(100);
		waitFor(() -> a.voters.size() == 260);
		assertEquals("201", a.voters.get(200).getId());
		assertEquals("260", a.voters.get(259).getId());

		// A row tap starts the detail screen for a result and passes the voter's id as a string
		// extra.
		lv.performItemClick(row, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(VoterDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id"));
	}

	@Test
	public void searchNeedsEveryWordAtTheStartOfANameOrAsTheSerialNumber() {
		SearchVoterActivity a = totalList();
		EditText search = (EditText) a.findViewById(R.id.searchString);
		// Each word matches without regard to case at the start of any name part. 'ram SHA' finds
		// voter 1 and its namesake 131, and the title count drops to 2.
		search.setText("ram SHA");
		assertEquals("1,131", ids(a));
		assertEquals("एकूण : 2 , संपूर्ण यादी", title(a));
		// A number matches the serial within its part, so '3' finds serial 3 of part 1 (id 3) and
		// serial 3 of part 2 (id 133).
		search.setText("3");
		assertEquals("3,133", ids(a));
		// Every word must match, and of those two only id 3 has the surname Patil.
		search.setText("patil 3");
		assertEquals("3", ids(a));
		// 'am' occurs inside 'Ram' but starts no name, so nothing matches.
		search.setText("am");
		assertEquals("", ids(a));
	}

	@Test
	public void familyListSetsColourAndCastOfEveryVoterAndHandsTheColourBack() {
		VoterDetailActivity d = VoterDetailActivityTest.detail("1");
		d.showFamily(null);
		Intent fi = shadowOf(d).getNextStartedActivityForResult().intent;
		final SearchVoterActivity f = list(fi);
		// The family list of voter 1 holds the two voters seeded with familyid 7.
		assertEquals("1,2", ids(f));

		// The list's colour button with dialog item 4 sets blue on every listed voter. The bean
		// check and the database count both show it reached the two family members.
		f.findViewById(R.id.color).performClick();
		pick(4);
		waitFor(() -> f.voters.size() == 2);
		assertEquals("blue", f.voters.get(1).getColor());
		// The cast button with item 3 writes castid 3 for both voters and confirms with a toast.
		f.findViewById(R.id.cast).performClick();
		pick(3);
		assertEquals("Cast set successfully!", ShadowToast.getTextOfLatestToast());
		assertEquals("2|2", q("select count(*) from voters where color='blue'") + "|"
				+ q("select count(*) from voters where castid=3"));

		// The chosen colour goes back in the list's result. Handing that result to the detail
		// screen updates its colour label and makes it return 'refresh' to its own caller.
		assertEquals("blue", shadowOf(f).getResultIntent().getStringExtra("color"));
		shadowOf(d).receiveResult(fi, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		assertEquals("कार्यकर्ता", ((TextView) d.findViewById(R.id.color)).getText());
		assertEquals("refresh", shadowOf(d).getResultIntent().getStringExtra("refresh"));
	}

	@Test
	public void searchWhileTheNextPageLoadsShowsOnlyTheNewSearch() {
		final SearchVoterActivity a = totalList();
		((ListView) a.findViewById(R.id.voterListView)).setSelection(100);
		// The new search is typed while the progress view shows that page two is still loading.
		// Only the search's two matches may remain, with no late page appended.
		waitFor(() -> a.searchProgress.getVisibility() == View.VISIBLE);
		((EditText) a.findViewById(R.id.searchString)).setText("ram SHA");
		assertEquals("1,131", ids(a));
	}

	@Test
	public void familyPagesOnAfterColourAndCastReloadIt() {
		// Putting all 260 voters in family 7 makes the family list long enough to need a second
		// page.
		AppTestSupport.db().execSQL("update voters set familyid=7");
		VoterDetailActivity d = VoterDetailActivityTest.detail("1");
		d.showFamily(null);
		final SearchVoterActivity f = list(shadowOf(d).getNextStartedActivityForResult().intent);
		// The first pass checks paging as the list first opens. The next two passes set a colour
		// and then a cast with item 2, after which the list must reload to 200 and still page on
		// to 260.
		for (int b : new int[] { 0, R.id.color, R.id.cast }) {
			if (b != 0) {
				f.findViewById(b).performClick();
				pick(2);
			}
			waitFor(() -> f.voters.size() == 200);
			((ListView) f.findViewById(R.id.voterListView)).setSelection(100);
			waitFor(() -> f.voters.size() == 260);
		}
	}

	@Test
	public void rowResultAfterTheListIsRecreatedKeepsTheList() {
		// Recreating the activity before a row result arrives checks that the new instance, given
		// that result, still ends with a loaded list of 200.
		final SearchVoterActivity a = Robolectric.buildActivity(SearchVoterActivity.class,
				new Intent().putExtra("listType", "x")).setup().recreate().get();
		// Request and result codes of 1 carry a colour with empty mrut and prabhavshali values,
		// the extras a detail screen returns.
		a.onActivityResult(1, 1, new Intent().putExtra("color", "red").putExtra("mrut", "").putExtra("prabhavshali", ""));
		waitFor(() -> a.voters.size() == 200);
	}
}
