/*
 * Shows and edits one text value kept under the "nishani" settings key, and the field starts empty
 * when nothing has been stored yet.
 */
package com.valdenia.election.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valdenia.election.BaseActivity;

import nashik.uddhav.nimse.R;

public class NishaniActivity extends BaseActivity {

	EditText nishani;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nishani);
		setActionBarTitle(this.getResources().getString(R.string.label_nishani), R.layout.titleview);
		nishani = (EditText)findViewById(R.id.nishani);
		nishani.setText(settings.getString("nishani", ""));
	}
	
	/**
	 * Writes the field's text back under the same key that onCreate reads, then closes the screen.
	 * An empty field is stored as an empty string.
	 */
	public void uploadNishani(View v){
		e.putString("nishani", nishani.getText().toString());
		e.commit();
		finish();
	}
}
