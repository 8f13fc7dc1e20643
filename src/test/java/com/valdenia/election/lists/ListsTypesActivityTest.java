/*
 * Taps each row of the lists menu and checks that the started intent carries the row's text as
 * listType. It then checks that the intent opens either ListByActivity with a listby column or
 * SearchVoterActivity with an SQL constraint. All rows are joined into one string and compared at
 * the end, so a changed order, label or target fails the test.
 */
package com.valdenia.election.lists;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nashik.uddhav.nimse.R;

@RunWith(RobolectricTestRunner.class)
public class ListsTypesActivityTest {

	@Test
	public void twelveListTypesOpenTheirListOrTheSearch() {
		ListsTypesActivity menu = Robolectric.buildActivity(ListsTypesActivity.class).setup().get();
		ListView rows = (ListView) menu.findViewById(R.id.listsListView);
		String all = "";
		for (int i = 0; i < rows.getCount(); i++) {
			// Each row view of the menu is a TextView, so its text is the label shown.
			TextView row = (TextView) rows.getAdapter().getView(i, null, rows);
			rows.performItemClick(row, i, i);
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(row.getText(), next.getStringExtra("listType"));
			// Records the target's class name without its package, followed by the listby extra,
			// or the constraint extra when listby is absent.
			all += row.getText() + ">" + next.getComponent().getShortClassName().replaceAll(".*\\.", "") + " "
					+ (next.hasExtra("listby") ? next.getStringExtra("listby") : next.getStringExtra("constraint")) + "|";
			// Each tap must start exactly one activity.
			assertEquals(null, shadowOf(menu).getNextStartedActivity());
		}
		// Eight rows open ListByActivity on a column. Four open SearchVoterActivity with a
		// condition that begins with "and", which suggests it is appended to the search query.
		assertEquals("गावानुसार यादी>ListByActivity village|भागानुसार यादी>ListByActivity yadino|"
				+ "पत्त्यानुसार यादी>ListByActivity address|आडनावानुसार यादी>ListByActivity surname|"
				+ "मतदान केंद्रानुसार यादी>ListByActivity boothName|रंगानुसार यादी>ListByActivity color|"
				+ "मृत मतदार>SearchVoterActivity and mrut='ú'|"
				+ "दुबार मतदार>SearchVoterActivity and dubar='ý' and msurname!='deleted'|"
				+ "प्रभावशाली मतदार>SearchVoterActivity and prabhavshali='*'|"
				+ "फोन नंबर असलेले मतदार>SearchVoterActivity and mobno!=''|"
				+ "मतदान केलेले / न केलेले>ListByActivity voted|जातीनुसार यादी>ListByActivity castid|", all);
	}
}
