/*
 * Robolectric test that starts TestActivity and checks that both its voter name view and its voted
 * toggle are displayed.
 */
package com.valdenia.election;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nashik.uddhav.nimse.R;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	@Test
	public void showsTheVoterDetailLayout() {
		// setup() takes the activity through create, start and resume, so its views are laid out
		// and isShown can return true.
		TestActivity preview = Robolectric.buildActivity(TestActivity.class).setup().get();
		assertTrue(preview.findViewById(R.id.voterName).isShown());
		assertTrue(preview.findViewById(R.id.votedToggle).isShown());
	}
}
