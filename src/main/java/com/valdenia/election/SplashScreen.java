/*
 * Launch screen that shows the member name and the Prabhag name from the stored app info. After a
 * fixed delay it prepares the database, hands over to the activation screen and finishes itself.
 * The delay is posted on a handler that onDestroy clears.
 */
package com.valdenia.election;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdenia.election.activation.Activation;
import com.valdenia.election.model.AppInfoBean;
import com.valdenia.election.registration.MemberRegistration;
import com.valdenia.election.searchvoter.VoterDao;

import java.io.IOException;

import nashik.uddhav.nimse.R;

/**
 * Launch Screen
 *
 */

public class SplashScreen extends Activity {

	// Splashscreen layout Application logo

	private ImageView applogo;

	// Splashscreen layout Application Name
	private TextView appname;
	// Splashscreen layout Candidate Name
	private TextView candidateName;

	// Splashscreen layout Aseembley Name
	private TextView assembleyName;

	// Animation objects
	private Animation animSlidedown, animFadein;

	/**
	 * Delay in milliseconds before the hand-off, here 3.5 seconds.
	 */
	private static int SPLASH_TIME_OUT = 3500;

	VoterDao voterDao;

	private AppInfoBean appInfo;
	DBConnection con;
	// Runs the timed hand-off; cleared when the screen is destroyed, e.g. by Back, so it does not
	// open Activation after the user left.
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash_screen);

		appname = (TextView) findViewById(R.id.appname);
		applogo = (ImageView) findViewById(R.id.applogo);

		candidateName = (TextView) findViewById(R.id.candidateName);
		assembleyName = (TextView) findViewById(R.id.assembleyName);

		// Animation objects instantions
		animFadein = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_in);
		animSlidedown = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_down);

		// Name and logo start hidden.
		appname.setVisibility(TextView.INVISIBLE);
		applogo.setVisibility(ImageView.INVISIBLE);

		// Any failure while reading or formatting the info, including a null result, is printed
		// and leaves the labels not yet set as the layout defines them.
		try {
			appInfo = VoterDao.getApplicationInformation(getApplicationContext());

			candidateName.setText(appInfo.getMembername());

			// Example: a Prabhag name of " East " is trimmed, giving "( East " followed by the
			// assembly label and " )".
			assembleyName.setText("( " + appInfo.getPrabhagname().trim() + " "
					+ getResources().getString(R.string.label_assembly) + " )");

		} catch (Exception e) {
			e.printStackTrace();
		}

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// The database is set up only here, when the delay ends, not in onCreate.
				setupDB();

				Intent i = new Intent(SplashScreen.this,
						Activation.class);
				startActivity(i);
				// Finishing keeps the splash screen out of the back stack, so Back from activation
				// does not return here.
				finish();

			}
		}, SPLASH_TIME_OUT);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void setupDB() {
		try {
			con = new DBConnection(getApplicationContext());
			con.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void switchTo() {

		int status = voterDao.getRegisterUser();

		if (getResources().getString(R.string.member_registration).equals(
				"true")) {
			if (status == 1) {
				Intent i = new Intent(SplashScreen.this, Activation.class);
				startActivity(i);
			} else {
				Intent i = new Intent(SplashScreen.this,
						MemberRegistration.class);
				startActivity(i);
			}
		} else {
			Intent i = new Intent(SplashScreen.this, Activation.class);
			startActivity(i);
		}

	}

}
