/*
 * Checks the code typed by the user against the "code" extra sent from MemberRegistration. On a
 * match, it marks pending registration rows as done and opens Activation. On a mismatch, it shows
 * "Invalid Code" and stays on this screen. Skip goes to MainActivity without touching the
 * database.
 */
package com.valdenia.election.registration;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valdenia.election.DBConnection;
import com.valdenia.election.MainActivity;
import com.valdenia.election.activation.Activation;
import com.valdenia.election.mail.ConnectionDetector;

import nashik.uddhav.nimse.R;

public class PromoCheckActivity extends ActionBarActivity {

	private ProgressDialog mProgressDialog;
	EditText nameVal,numberVal,emailidVal;
	CharSequence name,number,emailid;
	String code;
	private DBConnection con;
	private SQLiteDatabase db;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	int randromNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_promocheck);

		nameVal=(EditText) findViewById(R.id.name);
		
		// Read once when the activity starts; the comparison in RegisterUser uses this value.
		code=getIntent().getStringExtra("code");
	}

	public void RegisterUser(View v) {

		name=nameVal.getText();
		String finalval=name.toString();
		// Exact string comparison. With a code of "42", typing "042" or " 42" fails.
		if(code.equals(finalval))
		{
			con=new DBConnection(getApplicationContext());
			db=con.openDataBase();
			// Updates every row whose status is still '0', not only the most recent insert.
			db.execSQL("update registration set status='1' where status='0'");
			db.close();
			onNext();
			Toast.makeText(getApplicationContext(), "Registration Successful", Toast.LENGTH_LONG).show();
		}else
		{
			Toast.makeText(getApplicationContext(), "Invalid Code", Toast.LENGTH_LONG).show();
		}
	}

	public void onSkip(View v) {
		Toast.makeText(getApplicationContext(), "You skip the registration", Toast.LENGTH_LONG).show();
		Intent i=new Intent(PromoCheckActivity.this,MainActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Starts Activation and finishes this activity, so Back does not return to code entry.
	 */
	public void onNext(){
		Intent i=new Intent(PromoCheckActivity.this,Activation.class);
		i.putExtra("code", randromNo);
		startActivity(i);
		finish(); 
	}

}
