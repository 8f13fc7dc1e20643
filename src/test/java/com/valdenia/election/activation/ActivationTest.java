/*
 * Robolectric tests of the Activation screen's start-up paths, each driven by rows that
 * AppTestSupport edits in the app database before the activity is built. The shipped database
 * shows the key field and button, and empty or wrong keys only raise toasts. Another activation
 * type hides both behind a warning. An activated database, or type 1, forwards to registration or
 * to the main screen depending on whether a registration row exists. Each test builds its own
 * activity, so the database edits must come first.
 */
package com.valdenia.election.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.valdenia.election.AppTestSupport;
import com.valdenia.election.MainActivity;
import com.valdenia.election.registration.MemberRegistration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import nashik.uddhav.nimse.R;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

	@Test
	public void shippedDatabaseAsksForKeyAndRefusesEmptyAndWrongKeys() {
		Activation activation = Robolectric.buildActivity(Activation.class).setup().get();
		assertEquals(View.VISIBLE, activation.findViewById(R.id.activate).getVisibility());

		activation.findViewById(R.id.activate).performClick();
		// With the key field empty, the click only gives the prompt toast.
		assertEquals("Enter Key ?", ShadowToast.getTextOfLatestToast());

		((EditText) activation.findViewById(R.id.activation_key)).setText("not-a-key");
		activation.findViewById(R.id.activate).performClick();
		assertEquals("Wrong Key", ShadowToast.getTextOfLatestToast());
		// A wrong key must leave the screen open and start no other activity.
		assertFalse(activation.isFinishing());
		assertEquals(null, shadowOf(activation).getNextStartedActivity());
	}

	@Test
	public void otherActivationTypeShowsOnlyTheWarning() {
		// A type other than the shipped one and type 1 hides the key field and the button and
		// shows only the warning.
		AppTestSupport.db().execSQL("update activation set activation_type=3");
		Activation activation = Robolectric.buildActivity(Activation.class).setup().get();
		assertEquals(View.VISIBLE, activation.findViewById(R.id.warning).getVisibility());
		assertEquals(View.GONE, activation.findViewById(R.id.activation_key).getVisibility());
		assertEquals(View.GONE, activation.findViewById(R.id.activate).getVisibility());
	}

	@Test
	public void activatedGoesToRegistrationUntilSomebodyIsRegistered() {
		AppTestSupport.db().execSQL("update activation set activated='TRUE'");
		// The same activated database is tried twice: with no registration row it opens
		// MemberRegistration and finishes, and once a row is inserted a fresh screen opens
		// MainActivity instead.
		Activation first = Robolectric.buildActivity(Activation.class).setup().get();
		assertEquals(MemberRegistration.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());

		AppTestSupport.db().execSQL("insert into registration values ('A','9800000001','a@b.example','1')");
		Activation second = Robolectric.buildActivity(Activation.class).setup().get();
		assertEquals(MainActivity.class.getName(),
				shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void typeOneGoesOnWithoutActivation() {
		// Type 1 with a registration row reaches MainActivity even though the activated flag stays
		// as shipped.
		AppTestSupport.db().execSQL("update activation set activation_type=1");
		AppTestSupport.db().execSQL("insert into registration values ('A','9800000001','a@b.example','1')");
		Activation activation = Robolectric.buildActivity(Activation.class).setup().get();
		assertEquals(MainActivity.class.getName(),
				shadowOf(activation).getNextStartedActivity().getComponent().getClassName());
	}
}
