/*
 * Robolectric tests of the home screen. They cover the grid of six cells, where each cell leads,
 * the language toggle that restarts the screen, and whether the update-check service starts. The
 * tests read the grid's child views, so they rely on all six cells being laid out. One test also
 * sets the online_booths value in the database that AppTestSupport opens.
 */
package com.valdenia.election;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdenia.election.data.DataUpdateCheckService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import nashik.uddhav.nimse.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void gridOpensEachScreenAndStartsUpdateCheck() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Starting the activity with setup() on the default database is enough to start
		// DataUpdateCheckService.
		assertEquals(DataUpdateCheckService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService().getComponent().getClassName());
		// The fifth label names the other language, which is English while the app shows Marathi.
		assertEquals("मतदार शोधा|याद्या|तक्ते|इतर|English|मदत|", labels(home));
		int[] icons = { R.drawable.ic_search, R.drawable.ic_list, R.drawable.ic_chart, R.drawable.ic_other,
				R.drawable.ic_language, R.drawable.ic_help };
		String[] screens = { "searchvoter.SearchVoterActivity", "lists.ListsTypesActivity", "chart.ChartMainActivity",
				"settings.SettingsActivity", "MainActivity", "help.VoterHelpActivity" };
		GridView grid = (GridView) home.findViewById(R.id.homeGridView);
		// The language cell is clicked last, so its switch of the stored language comes after the
		// other cells are checked.
		for (int i : new int[] { 0, 1, 2, 3, 5, 4 }) {
			View cell = grid.getChildAt(i);
			// getCreatedFromResId tells which drawable resource the icon was made from.
			assertEquals(icons[i], shadowOf(((ImageView) cell.findViewById(R.id.grid_item_image)).getDrawable())
					.getCreatedFromResId());
			grid.performItemClick(cell, i, i);
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals("com.valdenia.election." + screens[i], next.getComponent().getClassName());
			// Only the search cell is checked for a list type, the whole-list value.
			if (i == 0)
				assertEquals("संपूर्ण यादी", next.getStringExtra("listType"));
		}
	}

	@Test
	public void recycledCellShowsItsOwnItem() {
		GridView grid = (GridView) Robolectric.buildActivity(MainActivity.class).setup().get()
				.findViewById(R.id.homeGridView);
		// Passing cell 0 as convertView makes the adapter reuse it for position 1, which must then
		// show the lists label and icon, not the search ones.
		View cell = grid.getAdapter().getView(1, grid.getChildAt(0), grid);
		assertEquals("याद्या", ((TextView) cell.findViewById(R.id.grid_item_label)).getText().toString());
		assertEquals(R.drawable.ic_list, shadowOf(((ImageView) cell.findViewById(R.id.grid_item_image)).getDrawable())
				.getCreatedFromResId());
	}

	@Test
	public void languageSwitchesToEnglishAndBack() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Toggling finishes this screen and stores english; the returned intent builds the
		// restarted screen.
		Intent restart = toggle(home);
		assertTrue(home.isFinishing());
		assertEquals("english", BaseActivity.getLanuage(RuntimeEnvironment.getApplication()));
		home = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		assertEquals("Search Voter|Lists|Charts|Others|मराठी|Help|", labels(home));
		// The action-bar title follows the language as well.
		assertEquals("Asha Patil", title(home));

		home = Robolectric.buildActivity(MainActivity.class, toggle(home)).setup().get();
		assertEquals("marathi", BaseActivity.getLanuage(RuntimeEnvironment.getApplication()));
		assertEquals("मतदार शोधा|याद्या|तक्ते|इतर|English|मदत|", labels(home));
		assertEquals("आशा पाटील", title(home));
	}

	@Test
	@Config(qualifiers = "mr")
	public void languageSwitchesOnAMarathiDevice() {
		// Even with the device locale set to Marathi, one toggle from the default state stores
		// english.
		toggle(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertEquals("english", BaseActivity.getLanuage(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void noUpdateCheckWithoutOnlineBooths() {
		// Setting online_booths to 'false' in the app database is enough to keep the home screen
		// from starting the check service.
		AppTestSupport.db().execSQL("update applicationinfo set online_booths='false'");
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	/**
	 * Clicks the language cell at index 4 and returns the intent that restarts MainActivity; it
	 * fails if any other screen is started.
	 */
	private static Intent toggle(MainActivity home) {
		GridView grid = (GridView) home.findViewById(R.id.homeGridView);
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Joins the labels of the laid-out cells, each followed by "|", so six cells give a string
	 * that ends in "|".
	 */
	private static String labels(MainActivity home) {
		GridView grid = (GridView) home.findViewById(R.id.homeGridView);
		String all = "";
		for (int i = 0; i < grid.getChildCount(); i++)
			all += ((TextView) grid.getChildAt(i).findViewById(R.id.grid_item_label)).getText() + "|";
		return all;
	}

	/**
	 * Reads the text of titleview inside the custom action-bar view; package-private and static,
	 * so other tests in this package can call it.
	 */
	static String title(BaseActivity screen) {
		return ((TextView) screen.getSupportActionBar().getCustomView().findViewById(R.id.titleview)).getText()
				.toString();
	}
}
