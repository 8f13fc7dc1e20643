/*
 * Minimal screen that only shows the voter-detail layout, with no data bound to it.
 */
package com.valdenia.election;

import android.app.Activity;
import android.os.Bundle;

import nashik.uddhav.nimse.R;

public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voter_detail1);
	}

}
