/*
 * Checks that the help screen fills each of its eight help views with the matching string
 * resource, and that the first one holds the given Marathi text.
 */
package com.valdenia.election.help;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nashik.uddhav.nimse.R;

@RunWith(RobolectricTestRunner.class)
public class VoterHelpActivityTest {

	@Test
	public void showsTheEightHelpTexts() {
		VoterHelpActivity help = Robolectric.buildActivity(VoterHelpActivity.class).setup().get();
		int[] views = { R.id.help1, R.id.help2, R.id.help3, R.id.help4, R.id.help41, R.id.help42, R.id.help43,
				R.id.help44 };
		int[] texts = { R.string.label_help1, R.string.label_help2, R.string.label_help3, R.string.label_help4,
				R.string.label_help41, R.string.label_help42, R.string.label_help43, R.string.label_help44 };
		// views and texts are paired by position, so both arrays must stay the same length and in
		// the same order.
		for (int i = 0; i < views.length; i++)
			assertEquals(help.getString(texts[i]), ((TextView) help.findViewById(views[i])).getText().toString());
		assertEquals("मतदार शोधा: नाव, आडनाव किंवा अनुक्रमांक टाइप करा.",
				((TextView) help.findViewById(R.id.help1)).getText().toString());
	}
}
