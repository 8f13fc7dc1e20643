/*
 * Robolectric tests that open every chart of ChartMainActivity and compare each chart's label and
 * counts with the voters that ListByActivityTest.voters() writes. The charts helper clicks each
 * grid cell in turn, checks which chart activity the click starts, builds that activity from the
 * started intent and reads the content description of its first content view. Marathi labels are
 * expected by default, and English ones after the home screen's grid item 4 has been clicked.
 */
package com.valdenia.election.chart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.valdenia.election.MainActivity;
import com.valdenia.election.lists.ListByActivityTest;

import org.achartengine.GraphicalActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nashik.uddhav.nimse.R;

@RunWith(RobolectricTestRunner.class)
public class ChartMainActivityTest {

	@Test
	public void surnameColourAndSexChartsShowTheVotersCounts() {
		ListByActivityTest.voters();
		assertEquals("आडनाव तक्ता|म-Patil : 3\nम-Shinde : 2\nम-Pawar : 1\n|"
				+ "रंग तक्ता|समर्थक : 3\nनिवडलेला नाही : 2\nविरोधक : 1\n|"
				+ "स्त्री / पुरुष तक्ता|M : 4\nF : 2\n|", charts());
	}

	@Test
	public void englishModeChartsUseTheEnglishColumns() {
		ListByActivityTest.voters();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.homeGridView);
		// Clicking item 4 of the home grid puts the app in the mode whose charts use the English
		// labels and columns.
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		assertEquals("Surname Chart|Patil : 3\nShinde : 2\nPawar : 1\n|"
				+ "Colour Chart|Supporter : 3\nNot Set : 2\nOpponent : 1\n|"
				+ "Male / Female Chart|M : 4\nF : 2\n|", charts());
	}

	/** Each chart of the charts screen: "label|label : count lines|". */
	@SuppressWarnings("unchecked")
	private static String charts() {
		ChartMainActivity screen = Robolectric.buildActivity(ChartMainActivity.class).setup().get();
		GridView grid = (GridView) screen.findViewById(R.id.gridView1);
		String all = "";
		// Each cell's result is appended as "label|counts|", so the three charts give one string
		// to compare in a single assertion.
		for (int i = 0; i < grid.getChildCount(); i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
			Intent chart = shadowOf(screen).getNextStartedActivity();
			// Only cell 0 starts a GraphicalActivity; every later cell starts PieChartBuilder.
			Class<? extends Activity> type = i == 0 ? GraphicalActivity.class : PieChartBuilder.class;
			assertEquals(type.getName(), chart.getComponent().getClassName());
			Activity shown = Robolectric.buildActivity(type, chart).setup().get();
			// The chart's first content view carries its data as a content description, for
			// example "M : 4\nF : 2\n" for the sex chart.
			all += ((TextView) grid.getChildAt(i).findViewById(R.id.grid_item_label)).getText() + "|"
					+ ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0).getContentDescription() + "|";
		}
		return all;
	}
}
