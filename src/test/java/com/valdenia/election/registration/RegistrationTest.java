/*
 * Tests MemberRegistration and PromoCheckActivity. Registering with network access makes the
 * server from AppTestSupport.standIn() record a code for the phone number, stores a registration
 * row with status 0, and starts PromoCheckActivity with that code as an extra. A wrong code gives
 * an "Invalid Code" toast. The right code starts Activation and sets the status to 1. Without an
 * active network, registration shows a "No Internet Connection" dialog, and skip on either screen
 * opens MainActivity.
 */
package com.valdenia.election.registration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.valdenia.election.AppTestSupport;
import com.valdenia.election.MainActivity;
import com.valdenia.election.activation.Activation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import nashik.uddhav.nimse.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	@Test
	public void registrationSendsCodeStoresRowAndCodeCheckCompletesIt() throws Exception {
		StandInServer server = AppTestSupport.standIn();
		MemberRegistration registration = Robolectric.buildActivity(MemberRegistration.class).setup().get();
		// typed into the fields' own text, which the screen keeps from onCreate
		((EditText) registration.findViewById(R.id.name)).getText().append("Ravi Kale");
		((EditText) registration.findViewById(R.id.number)).getText().append("9822000011");
		((EditText) registration.findViewById(R.id.emailid)).getText().append("ravi@mail.example");
		// The view argument is not needed, so null is passed.
		registration.RegisterUser(null);
		// The screen finishes once the code has been sent, so the test waits for that before
		// reading the intent.
		AppTestSupport.waitFor(registration::isFinishing);

		Intent check = shadowOf(registration).getNextStartedActivity();
		assertEquals(PromoCheckActivity.class.getName(), check.getComponent().getClassName());
		// sentCodes maps each phone number to the code the server sent to it.
		String code = server.sentCodes.get("9822000011");
		assertEquals(code, check.getStringExtra("code"));
		// The row is stored with status 0 until the code is confirmed.
		assertEquals("Ravi Kale|9822000011|ravi@mail.example|0",
				AppTestSupport.rows(AppTestSupport.db(), "select name,number,emailId,status from registration"));

		PromoCheckActivity promo = Robolectric.buildActivity(PromoCheckActivity.class, check).setup().get();
		((EditText) promo.findViewById(R.id.name)).setText("x" + code);
		promo.RegisterUser(null);
		assertEquals("Invalid Code", ShadowToast.getTextOfLatestToast());

		((EditText) promo.findViewById(R.id.name)).setText(code);
		// The right code moves registration to status 1 and opens Activation.
		promo.RegisterUser(null);
		assertEquals(Activation.class.getName(),
				shadowOf(promo).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", AppTestSupport.rows(AppTestSupport.db(), "select status from registration"));
	}

	@Test
	public void withoutNetworkRegistrationSaysNoInternet() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes RegisterUser show the no-internet dialog and send nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		MemberRegistration registration = Robolectric.buildActivity(MemberRegistration.class).setup().get();
		registration.RegisterUser(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Internet Connection", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void skipOpensHome() {
		MemberRegistration registration = Robolectric.buildActivity(MemberRegistration.class).setup().get();
		registration.onSkip(null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(registration).getNextStartedActivity().getComponent().getClassName());

		PromoCheckActivity promo = Robolectric.buildActivity(PromoCheckActivity.class,
				new Intent().putExtra("code", "123")).setup().get();
		promo.onSkip(null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(promo).getNextStartedActivity().getComponent().getClassName());
	}
}
